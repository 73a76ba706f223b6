/*
 * Lets the user unlock the app by entering a CNPJ. The click handler checks the connection and the
 * number's format, then posts the CNPJ to the server. If the reply names a company with an id, it
 * saves a LiberaSistema record with that id and the returned CNPJ, opens PrincipalActivity and
 * closes this screen.
 */
package br.com.garvelor.storage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import br.com.garvelor.storage.bean.LiberaSistema;
import br.com.garvelor.storage.enuns.TipoMsg;
import br.com.garvelor.storage.utils.Util;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

public class LiberaSistemaActivity extends AppCompatActivity {

    private EditText txtCnpj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_libera_sistema);

        txtCnpj = (EditText) findViewById(R.id.txtCnpj);
    }

    /**
     * Checks run in order, connection first and then the CNPJ format through Util.isCNPJ. Each
     * failure shows a message and returns, so no request is sent unless both checks pass.
     */
    public void LiBerarSistemaClick(View view) {

        if (!Util.VerificaConexao(this)) {
            Util.Mensagem(this, "Você está sem conexão com a Internet", "Atenção", TipoMsg.WARNING, null);
            return;
        }

        if (!Util.isCNPJ(txtCnpj.getText().toString())) {
            Util.Mensagem(this, "CNPJ informado inválido [" + txtCnpj.getText().toString() + "]", "Atenção", TipoMsg.ERROR, null);
            return;
        }

        // Posts the typed CNPJ as the form field "cnpj" to the LiberarSistema path under the
        // address in the ip_server string resource, and reads the reply as a JSON object.
        Ion.with(this)
                .load(getString(R.string.ip_server) + "/LocalizacaoProdutos/LiberarSistema")
                .setBodyParameter("cnpj", txtCnpj.getText().toString())
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {

                        if (e != null) {
                            Util.Mensagem(LiberaSistemaActivity.this, e.getMessage(), "Atenção", TipoMsg.ERROR, null);
                        } else {

                            // Only a reply whose "empresa" object has an "id" unlocks the app; a
                            // reply with no "empresa" key shows no message at all.
                            if (result.get("empresa") != null) {
                                JsonObject empresa = result.get("empresa").getAsJsonObject();
                                if (empresa.get("id") != null) {
                                    int idEmpresa = empresa.get("id").getAsInt();
                                    // The saved CNPJ is the one in the server reply, not the text
                                    // typed into the field.
                                    String cnpj = empresa.get("cnpj").getAsString();

                                    LiberaSistema liberaSistema = new LiberaSistema();
                                    liberaSistema.setCnpj(cnpj);
                                    liberaSistema.setEmpresa(idEmpresa);
                                    liberaSistema.save();

                                    Intent i = new Intent(LiberaSistemaActivity.this, PrincipalActivity.class);
                                    startActivity(i);
                                    // Finishing removes this screen from the back stack, so
                                    // pressing Back on the main screen does not return here.
                                    finish();
                                } else {
                                    Util.Mensagem(LiberaSistemaActivity.this, "CNPJ [" + txtCnpj.getText().toString() + "] não cadastrado na base de dados.", "Atenção", TipoMsg.ERROR, null);
                                }
                            }
                        }

                    }
                });

    }

}
