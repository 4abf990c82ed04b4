/*
 * Edits four form values and a fill-in flag kept in MainActivity's CONFIG_NOME preferences:
 * onCreate loads each saved value into its view, and the save button writes them all back in one
 * edit and closes the screen.
 */
package br.jalvitra.boseduc;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

/**
 * Settings that fill in the portal's form: MainActivity reads them from its CONFIG_NOME
 * preferences, under the same keys, to build its URL.
 */
public class ConfigActivity extends AppCompatActivity {
    private static final String CONFIG_PREENCHER = "preencher";
    /**
     * CAMPOS and IDS are parallel: entry i of each gives the preference key and the EditText for
     * the same field, so both must keep the same order and length, and textos is sized from
     * CAMPOS.
     */
    private static final String[] CAMPOS = { MainActivity.CONFIG_ANO_ALUNO, MainActivity.CONFIG_DATA_ALUNO,
            MainActivity.CONFIG_NOME_ALUNO, MainActivity.CONFIG_NOME_MAE };
    private static final int[] IDS = { R.id.ano, R.id.data, R.id.aluno, R.id.mae };
    private final EditText[] textos = new EditText[CAMPOS.length];
    private CheckBox preencher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config);
        SharedPreferences p = getSharedPreferences(MainActivity.CONFIG_NOME, MODE_PRIVATE);
        for (int i = 0; i < CAMPOS.length; i++) {
            textos[i] = (EditText) findViewById(IDS[i]);
            // A field never saved shows as empty text.
            textos[i].setText(p.getString(CAMPOS[i], ""));
        }
        preencher = (CheckBox) findViewById(R.id.preencher);
        // The fill-in flag starts unchecked until it has been saved once.
        preencher.setChecked(p.getBoolean(CONFIG_PREENCHER, false));
        findViewById(R.id.salvar).setOnClickListener(new SaveClickListener());
    }

    class SaveClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            SharedPreferences.Editor editor = getSharedPreferences(MainActivity.CONFIG_NOME, MODE_PRIVATE).edit();
            for (int i = 0; i < CAMPOS.length; i++) {
                editor.putString(CAMPOS[i], textos[i].getText().toString());
            }
            // apply commits the four strings and the flag together; ScreensTest shows MainActivity
            // picks them up on its next start, after finish returns to it.
            editor.putBoolean(CONFIG_PREENCHER, preencher.isChecked()).apply();
            finish();
        }
    }
}
