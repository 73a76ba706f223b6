/*
 * Screen that keeps a local product and section store in step with a server chosen by a
 * test/production switch. The switch saves its choice in the Configuracao row with id 1 as
 * ambiente "H" or "P", and each request re-reads that row to set ipServer. "Enviar Seção" posts
 * every local SecaoProduto row as JSON. On success it marks them sent and swaps them for the
 * server's list. "Sincronizar" refuses while any section is pending, then replaces the local
 * products and sections with the server's and flags the host activity as synchronized. Both flows
 * share the pgBar dialog, ipServer and secoesList, and the transferindo flag stops overlapping
 * sends.
 */
package br.com.garvelor.storage.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.fragment.app.Fragment;

import br.com.garvelor.storage.PrincipalActivity;
import br.com.garvelor.storage.R;
import br.com.garvelor.storage.bean.Configuracao;
import br.com.garvelor.storage.bean.Produto;
import br.com.garvelor.storage.bean.SecaoProduto;
import br.com.garvelor.storage.enuns.TipoMsg;
import br.com.garvelor.storage.utils.Util;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class SincronizarFragment extends Fragment {

    private Button btnSincronizar;
    private Button btnSair;
    /**
     * Base server address taken from a string resource. It is set when the view is created, when
     * the switch changes and again before each request, and the endpoint paths are appended to it.
     */
    private String ipServer;
    /**
     * Holds the message of the last failed sync request; the class writes it but never reads it.
     */
    private String error;
    /**
     * Products parsed from the sync response; a new list is made on each sync click and filled
     * inside the callback.
     */
    private List<Produto> produtos;
    /**
     * Sections parsed from a server response; each flow gives it a fresh list before filling it,
     * so a send and a sync both write to it.
     */
    private List<SecaoProduto> secoesList;
    /**
     * Spinner dialog shown while a request is in flight; only the request callbacks and the
     * no-connection branch dismiss it.
     */
    private ProgressDialog pgBar;
    /**
     * Sent as the "empresa" form parameter on both the send and the sync requests.
     */
    private final int empresa = 29;
    private Switch switchHomolog;
    private Button btnEnviarSecao;
    /**
     * Stops a second section send while one is running. It is set before the request and cleared
     * on the no-connection return and in every branch of the send callback.
     */
    private boolean transferindo = false;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment host adds the returned view to the container
        // itself.
        View vSincronizar = inflater.inflate(R.layout.sincronizar_fragment, container, false);

        // Indeterminate spinner, so the max and progress values are never drawn. It is not
        // cancelable, so only code can close it and the user can't dismiss it mid-request.
        pgBar = new ProgressDialog(getActivity());
        pgBar.setTitle("Aguarde sincronizando produtos");
        pgBar.setMax(100);
        pgBar.setProgress(0);
        pgBar.setIcon(R.drawable.refresh);
        pgBar.setCancelable(false);
        pgBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pgBar.setIndeterminate(true);

        btnSincronizar = (Button) vSincronizar.findViewById(R.id.btnSincronizar);
        btnSair = (Button) vSincronizar.findViewById(R.id.btnSair);
        switchHomolog = (Switch) vSincronizar.findViewById(R.id.switchHomolog);
        btnEnviarSecao = (Button) vSincronizar.findViewById(R.id.btnEnviarSecao);

        // Settings live in a single row with id 1; a missing row is treated as production.
        Configuracao config = Configuracao.findById(Configuracao.class, 1L);

        // Only ambiente "H" selects the test server; any other value, or no row at all, selects
        // production.
        if (config != null) {
            if ("H".equals(config.getAmbiente())){
                switchHomolog.setChecked(true);
                switchHomolog.setText("Servidor de Testes");
                ipServer = getString(R.string.ip_server_homolog);
            } else {
                switchHomolog.setChecked(false);
                switchHomolog.setText("Servidor de Produção");
                ipServer = getString(R.string.ip_server);
            }
        }else{
            switchHomolog.setChecked(false);
            switchHomolog.setText("Servidor de Produção");
            ipServer = getString(R.string.ip_server);
        }


        // The listener is registered after the initial setChecked calls above, so restoring the
        // stored state does not fire it and does not re-save the row.
        switchHomolog.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // When the table is empty, a new Configuracao is saved as the first row; otherwise
                // row id 1 is loaded and overwritten.
                Configuracao config = new Configuracao();
                if (Configuracao.listAll(Configuracao.class).size() > 0) {
                    config = Configuracao.findById(Configuracao.class, 1L);
                }

                if (isChecked) {
                    config.setAmbiente("H");
                    ipServer = getString(R.string.ip_server_homolog);
                    switchHomolog.setText("Servidor de Testes");
                } else {
                    config.setAmbiente("P");
                    ipServer = getString(R.string.ip_server);
                    switchHomolog.setText("Servidor de Produção");
                }
                config.save();
            }
        });

        btnEnviarSecao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Disabled at once so repeated taps do nothing; the send branches re-enable it
                // when they finish.
                btnEnviarSecao.setClickable(false);

                if (!transferindo){

                    transferindo = true;

                    // Replaces the shared pgBar field. The sync button shows this dialog
                    // afterwards, under its own title.
                    pgBar = new ProgressDialog(getActivity());
                    pgBar.setTitle("Aguarde enviando seção");
                    pgBar.setMax(100);
                    pgBar.setProgress(0);
                    pgBar.setIcon(R.drawable.refresh);
                    pgBar.setCancelable(false);
                    pgBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    pgBar.setIndeterminate(true);
                    pgBar.show();

                    // Verificar se está conectado a internet.
                    if (!Util.VerificaConexao(getActivity())) {
                        pgBar.dismiss();
                        transferindo = false;
                        btnEnviarSecao.setClickable(true);
                        Util.Mensagem(getActivity(), "Você está sem conexão com a Internet", "Atenção", TipoMsg.WARNING, null);
                        return;
                    }

                    // Reads every section row, already-sent ones included, so the whole local
                    // table is posted each time.
                    List<SecaoProduto> secoesSair = SecaoProduto.findWithQuery(SecaoProduto.class, "SELECT * FROM SECAO_PRODUTO");

                    // Each section is matched to its product by id_produto. A match copies the
                    // product's ativo flag into the object being serialized without saving it,
                    // while a section with no product is set to "S" and saved.
                    for (SecaoProduto secaoProduto : secoesSair) {

                        List<Produto> produtoList = Produto.find(Produto.class, "id_produto = ?", String.valueOf(secaoProduto.getIdProduto()));
                        if (produtoList.size() > 0) {
                            secaoProduto.setAtivo(produtoList.get(0).getAtivo());
                        }else{
                            secaoProduto.setAtivo("S");
                            secaoProduto.save();
                        }
                    }

                    // Gson's default field mapping gives the JSON shape that is posted as the
                    // "dados" form field.
                    Gson gson = new Gson();
                    String jsonEnviar = gson.toJson(secoesSair);

                    // Same server choice as the switch: "H" gives the test address, anything else
                    // or no row gives production.
                    Configuracao config = Configuracao.findById(Configuracao.class, 1L);

                    if (config != null) {
                        if ("H".equals(config.getAmbiente())){
                            ipServer = getString(R.string.ip_server_homolog);
                        } else {
                            ipServer = getString(R.string.ip_server);
                        }
                    }else{
                        ipServer = getString(R.string.ip_server);
                    }

                    // The request is sent as form body parameters and parsed as a JSON object. The
                    // timeout is 1000 * 120 = 120000 ms, two minutes.
                    Ion.with(getActivity())
                            .load(ipServer + "/LocalizacaoProdutos/Cadastrar")
                            .setTimeout(1000 * 120)
                            .setBodyParameter("dados", jsonEnviar)
                            .setBodyParameter("empresa", String.valueOf(empresa))
                            .asJsonObject()
                            .setCallback(new FutureCallback<JsonObject>() {
                                @Override
                                public void onCompleted(Exception e, JsonObject result) {
                                    // A null exception means a JSON object came back. The server's
                                    // "error" field then decides between success ("0") and
                                    // failure, whose text comes from "msg".
                                    if (e == null) {
                                        String error = result.get("error").getAsString();

                                        if ("0".equals(error)) {

                                            // Every local row is marked as sent ("N") in one
                                            // transaction before the server's list may replace the
                                            // table.
                                            List<SecaoProduto> updatesSecoes = new ArrayList<>();
                                            for (SecaoProduto secaoProduto : SecaoProduto.listAll(SecaoProduto.class)){
                                                secaoProduto.setPendenteEnvio("N");
                                                updatesSecoes.add(secaoProduto);
                                            }

                                            SecaoProduto.saveInTx(updatesSecoes);

                                            // The table is only replaced when the response has a
                                            // "secoes" key; without it the rows just marked as
                                            // sent are kept.
                                            if (result.get("secoes") != null){
                                                secoesList = new ArrayList<SecaoProduto>();

                                                SecaoProduto.deleteAll(SecaoProduto.class);

                                                JsonArray array = result.get("secoes").getAsJsonArray();

                                                // Rows built from the server start with pendente "N"
                                                // because the server already has them.
                                                for (int x = 0; x < array.size(); x++) {
                                                    JsonObject obj = array.get(x).getAsJsonObject();

                                                    SecaoProduto secaoProduto = new SecaoProduto();
                                                    secaoProduto.setPendenteEnvio("N");
                                                    try{
                                                        String saldoTemp = obj.get("saldo").getAsString();
                                                        // Only the integer part of saldo is kept: "12.000"
                                                        // becomes 12, and a value with no '.' is kept whole.
                                                        // A missing or non-numeric saldo makes estoque 0.
                                                        int indexPonto = saldoTemp.indexOf('.');
                                                        if (indexPonto >= 0) {
                                                            saldoTemp = saldoTemp.substring(0, indexPonto);
                                                        }
                                                        secaoProduto.setEstoque(new Integer(saldoTemp));
                                                    }catch (Exception ee){
                                                        secaoProduto.setEstoque(0);
                                                    }

                                                    secaoProduto.setSecao(obj.get("secao").getAsString());
                                                    secaoProduto.setSubSecao(obj.get("sub_secao").getAsString());
                                                    try{
                                                        // A missing or non-integer id_produto falls back to
                                                        // 0, so a section without a product still gets
                                                        // stored.
                                                        secaoProduto.setIdProduto(obj.get("id_produto").getAsInt());
                                                    }catch (Exception zz){
                                                        secaoProduto.setIdProduto(0);
                                                    }
                                                    // The server's own "id" is kept as idOrigem,
                                                    // separate from the local row id.
                                                    secaoProduto.setIdOrigem(obj.get("id").getAsInt());
                                                    secoesList.add(secaoProduto);
                                                }

                                                // All server sections are written in one transaction
                                                // after the table was emptied.
                                                SecaoProduto.saveInTx(secoesList);

                                            }

                                            // Success ends by closing the dialog and clearing the
                                            // flag before the message, so another send can start
                                            // after it.
                                            pgBar.dismiss();
                                            transferindo = false;
                                            Util.Mensagem(getActivity(), "Dados enviados com sucesso", "Atenção", TipoMsg.SUCCESS, null);
                                            btnEnviarSecao.setClickable(true);
                                        } else {
                                            pgBar.dismiss();
                                            transferindo = false;
                                            btnEnviarSecao.setClickable(true);
                                            // The server's "msg" text is shown between brackets.
                                            Util.Mensagem(getActivity(), "Erro enviar dados [" + result.get("msg").getAsString() + "]", "Atenção", TipoMsg.ERROR, null);
                                        }
                                    } else {
                                        pgBar.dismiss();
                                        transferindo = false;
                                        btnEnviarSecao.setClickable(true);
                                        // e.toString() shows the exception class as well as its
                                        // message, for example a timeout after the two minutes set
                                        // above.
                                        Util.Mensagem(getActivity(), "Erro enviar dados [" + e.toString() + "]", "Atenção", TipoMsg.ERROR, null);
                                    }
                                }
                            });
                }
            }
        });

        // Full download flow: it checks connectivity, refuses while unsent sections exist, picks
        // the server, then replaces the local products and sections.
        btnSincronizar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Verificar se está conectado a internet.
                if (!Util.VerificaConexao(getActivity())) {
                    Util.Mensagem(getActivity(), "Você está sem conexão com a Internet", "Atenção", TipoMsg.WARNING, null);
                    return;
                }

                String[] parms = {"S"};
                // Any row with pendente_envio "S" blocks the sync, because the replace below would
                // delete those unsent sections.
                List<SecaoProduto> pendentes = SecaoProduto.find(SecaoProduto.class, "pendente_envio = ?", parms, "", "", "");

                if (pendentes.size() > 0){
                    Util.Mensagem(getActivity(), "Você possui seções cadastrada pendentes de envio, favor clicar na função 'Enviar Seção' ", "Atenção", TipoMsg.INFO, null);
                    return;
                }

                // The server address is re-derived from the stored setting on each click, with
                // production as the default.
                Configuracao config = Configuracao.findById(Configuracao.class, 1L);
                if (config != null) {
                    if ("H".equals(config.getAmbiente())){
                        ipServer = getString(R.string.ip_server_homolog);
                    } else {
                        ipServer = getString(R.string.ip_server);
                    }
                }else{
                    ipServer = getString(R.string.ip_server);
                }

                // Fresh lists so that items from an earlier sync are not saved again.
                produtos = new ArrayList<>();
                secoesList = new ArrayList<>();
                pgBar.setTitle("Aguarde sincronizando produtos");
                // The dialog is only shown after the early returns, so a blocked sync never leaves
                // it open.
                pgBar.show();

                // This request sets no timeout of its own and decodes the response as UTF-8.
                Ion.with(getActivity())
                        .load(ipServer + getString(R.string.url_produtos))
                        .setBodyParameter("empresa", String.valueOf(empresa))
                        .asJsonObject(Charset.forName("utf-8"))
                        .setCallback(new FutureCallback<JsonObject>() {
                            @Override
                            public void onCompleted(Exception e, JsonObject result) {
                                if (e != null) {
                                    // A network or parse failure leaves both tables untouched and
                                    // does not mark the activity as synchronized.
                                    error = e.getMessage();
                                    pgBar.dismiss();
                                    Util.Mensagem(getActivity(), "Erro ao sincronizar dados [" + e.getMessage() + "]", "Atenção", TipoMsg.ERROR, null);
                                } else {

                                    // Products are only replaced when the response has a
                                    // "produtos" key.
                                    if (result.get("produtos") != null){

                                        Produto.deleteAll(Produto.class);

                                        JsonArray array = result.get("produtos").getAsJsonArray();

                                        for (int x = 0; x < array.size(); x++) {
                                            if (!"".equals(array.get(x).toString())) {
                                                Produto prod = new Produto();
                                                JsonObject obj = array.get(x).getAsJsonObject();

                                                // Each element must hold descricao, ativo and
                                                // id_produto; only description, active flag and
                                                // product id are kept locally.
                                                prod.setDescricao(obj.get("descricao").getAsString());
                                                prod.setAtivo(obj.get("ativo").getAsString());
                                                prod.setIdProduto(obj.get("id_produto").getAsInt());
                                                produtos.add(prod);
                                            }
                                        }

                                        Produto.deleteAll(Produto.class);
                                        // The parsed products are written in one transaction to
                                        // the emptied table.
                                        Produto.saveInTx(produtos);
                                    }

                                    // Sections are replaced only when "secoes" is present; pending
                                    // rows were already ruled out by the check before the request.
                                    if (result.get("secoes") != null){

                                        SecaoProduto.deleteAll(SecaoProduto.class);

                                        JsonArray array = result.get("secoes").getAsJsonArray();

                                        for (int x = 0; x < array.size(); x++) {
                                            JsonObject obj = array.get(x).getAsJsonObject();

                                            SecaoProduto secaoProduto = new SecaoProduto();
                                            secaoProduto.setPendenteEnvio("N");
                                            try{
                                                String saldoTemp = obj.get("saldo").getAsString();
                                                // Same truncation as in the send callback: "3.5"
                                                // gives 3, "7" stays 7, and a non-numeric or missing
                                                // saldo gives 0.
                                                int indexPonto = saldoTemp.indexOf('.');
                                                if (indexPonto >= 0) {
                                                    saldoTemp = saldoTemp.substring(0, indexPonto);
                                                }
                                                secaoProduto.setEstoque(new Integer(saldoTemp));
                                            }catch (Exception ee){
                                                secaoProduto.setEstoque(0);
                                            }

                                            secaoProduto.setSecao(obj.get("secao").getAsString());
                                            secaoProduto.setSubSecao(obj.get("sub_secao").getAsString());
                                            try{
                                                secaoProduto.setIdProduto(obj.get("id_produto").getAsInt());
                                            }catch (Exception zz){
                                                secaoProduto.setIdProduto(0);
                                            }
                                            // The server "id" is stored as idOrigem, as in the
                                            // send flow.
                                            secaoProduto.setIdOrigem(obj.get("id").getAsInt());
                                            secoesList.add(secaoProduto);
                                        }

                                        SecaoProduto.deleteAll(SecaoProduto.class);
                                        // Rows are written in one transaction after the table is
                                        // emptied.
                                        SecaoProduto.saveInTx(secoesList);
                                    }

                                    ((PrincipalActivity) getActivity()).setSincronizado(true);
                                    // Reached only when the request succeeded: the dialog closes
                                    // after both tables are written and the activity has been told
                                    // the sync is done.
                                    pgBar.dismiss();
                                }
                            }
                        });
            }
        });

        btnSair.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() closes the whole host activity, not just this fragment.
                getActivity().finish();
            }
        });

        return vSincronizar;
    }



}
