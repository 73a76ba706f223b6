/*
 * Runs register, sync and send flows against a local HTTP server that servidor starts on the port
 * read from a string resource, serving a JSON file. Each flow is started by a tap, and
 * tocarEEsperar or esperar blocks until the request's dialog closes or a reply dialog appears.
 * After that, the test checks the stored rows through Sugar ORM queries. Pending sections ("S" in
 * pendente_envio) decide whether a download may run and what a send carries.
 */
package br.com.garvelor.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;

import br.com.garvelor.storage.bean.Configuracao;
import br.com.garvelor.storage.bean.LiberaSistema;
import br.com.garvelor.storage.bean.Produto;
import br.com.garvelor.storage.bean.SecaoProduto;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Tests of what talks to the company's server, against the stand-in of stubs/ started on the ports
 * that ip_server and ip_server_homolog name: register, server switch, download and send.
 */
public class ServerSyncTest extends TelaTest {

    /**
     * JSON file served to the app; sendShowsTheServersError serves "{}" instead.
     */
    private static final String DADOS = "stubs/dados.json";

    private void abrirSincronizar() {
        abrir();
        irPara(2);
    }

    /** Taps a button of the Sincronizar tab and waits for its request to end. */
    private void tocarEEsperar(int botao) throws Exception {
        // The latest dialog must be read right after the click, while it is the progress dialog.
        // The wait then polls until it hides.
        view(2, botao).performClick();
        Dialog progresso = ShadowDialog.getLatestDialog();
        esperar(() -> !progresso.isShowing());
    }

    /** The local sections, each as idProduto:secao/subSecao=estoque, by secao. */
    private static List<String> secoesLocais() {
        List<String> secoes = new ArrayList<>();
        // Sugar ORM find with no where, group or limit, ordered by secao, so the list order is
        // stable for string comparison.
        for (SecaoProduto s : SecaoProduto.find(SecaoProduto.class, null, null, null, "secao", null)) {
            secoes.add(s.getIdProduto() + ":" + s.getSecao() + "/" + s.getSubSecao() + "=" + s.getEstoque());
        }
        return secoes;
    }

    /**
     * Flags a section as pending and saves it, which is what blocks a download and makes a send
     * include it.
     */
    private static SecaoProduto pendente(SecaoProduto secao) {
        secao.setPendenteEnvio("S");
        secao.save();
        return secao;
    }

    private static long pendentes() {
        return SecaoProduto.count(SecaoProduto.class, "pendente_envio = ?", new String[]{"S"});
    }

    @Test
    public void registerIsRefusedByTheLicenceServer() throws Exception {
        servidor(R.string.ip_server, DADOS);
        // The licence screen is built on its own, outside the main activity.
        LiberaSistemaActivity tela = Robolectric.buildActivity(LiberaSistemaActivity.class).setup().get();
        EditText cnpj = tela.findViewById(R.id.txtCnpj);
        ConnectivityManager conexao = (ConnectivityManager) tela.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo rede = conexao.getActiveNetworkInfo();

        // Removing the active network makes the click fail before any request. The network is
        // restored afterwards for the next steps.
        shadowOf(conexao).setActiveNetworkInfo(null);
        tela.LiBerarSistemaClick(null);
        assertEquals("Você está sem conexão com a Internet", mensagem());

        shadowOf(conexao).setActiveNetworkInfo(rede);
        cnpj.setText("123");
        tela.LiBerarSistemaClick(null);
        assertEquals("CNPJ informado inválido [123]", mensagem());

        // The reset clears earlier dialogs, so the wait below only ends on the server's reply.
        ShadowAlertDialog.reset();
        cnpj.setText("11222333000181");
        tela.LiBerarSistemaClick(null);
        esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("CNPJ [11222333000181] não cadastrado na base de dados.", mensagem());
        assertFalse(tela.isFinishing());
        assertEquals(0, LiberaSistema.count(LiberaSistema.class, null, null));
    }

    @Test
    public void switchChoosesTheTestOrProductionServer() throws Exception {
        // Only the test-server port answers. A sync on "H" downloads 3 products, and on "P" it
        // fails but keeps the 3 products and 3 sections already stored.
        servidor(R.string.ip_server_homolog, DADOS);
        abrirSincronizar();
        Switch homolog = view(2, R.id.switchHomolog);

        clicar(homolog);
        assertEquals("Servidor de Testes", homolog.getText());
        assertEquals("H", Configuracao.findById(Configuracao.class, 1L).getAmbiente());
        tocarEEsperar(R.id.btnSincronizar);
        assertEquals(3, Produto.count(Produto.class, null, null));

        clicar(homolog);
        assertEquals("Servidor de Produção", homolog.getText());
        assertEquals("P", Configuracao.findById(Configuracao.class, 1L).getAmbiente());
        tocarEEsperar(R.id.btnSincronizar);
        assertTrue(mensagem().startsWith("Erro ao sincronizar dados ["));
        assertEquals(3, Produto.count(Produto.class, null, null));
        assertEquals(3, SecaoProduto.count(SecaoProduto.class, null, null));
    }

    @Test
    public void downloadReplacesLocalDataUnlessASectionIsPending() throws Exception {
        servidor(R.string.ip_server, DADOS);
        produto(99, "Local", "S");
        SecaoProduto pendente = pendente(secao(99, "X", "1", 1));
        abrirSincronizar();

        // A pending section blocks the download with a message, so the click is not waited on and
        // product 99's section is kept.
        clicar(view(2, R.id.btnSincronizar));
        assertTrue(mensagem().contains("pendentes de envio"));
        assertEquals("[99:X/1=1]", secoesLocais().toString());

        pendente.setPendenteEnvio("N");
        pendente.save();
        // Once nothing is pending, the download replaces the local sections with the served ones,
        // and 99:X/1 is gone.
        tocarEEsperar(R.id.btnSincronizar);
        assertEquals("[10:A/1=12, 10:B/2=3, 20:C/1=0]", secoesLocais().toString());

        irPara(0);
        ListView produtos = view(0, R.id.listProdutos);
        assertEquals(3, produtos.getAdapter().getCount());
        assertEquals("Alicate", ((Produto) produtos.getAdapter().getItem(0)).getDescricao());
    }

    @Test
    public void sendAppliesAddedEditedAndDeletedSections() throws Exception {
        servidor(R.string.ip_server, DADOS);
        abrirSincronizar();
        tocarEEsperar(R.id.btnSincronizar);

        // Of the downloaded sections, the first is expected to be A, which gets subsection 7, and
        // the second B, which is marked for deletion. A new Z/9 on product 20 is also added.
        List<SecaoProduto> baixadas = SecaoProduto.find(SecaoProduto.class, "secao in (?, ?)", "A", "B");
        baixadas.get(0).setSubSecao("7");
        baixadas.get(1).setExcluir("S");
        for (SecaoProduto s : baixadas) {
            pendente(s);
        }
        pendente(secao(20, "Z", "9", 4));
        Produto martelo = Produto.find(Produto.class, "id_produto = ?", "10").get(0);
        // Product 10 is made inactive without a pending flag. After the send and a fresh download
        // it must still read "N".
        martelo.setAtivo("N");
        martelo.save();

        tocarEEsperar(R.id.btnEnviarSecao);
        assertEquals("Dados enviados com sucesso", mensagem());
        // After a send, nothing stays pending, B is gone, and no section keeps id_origem 0. The
        // next download returns the same list.
        assertEquals(0, pendentes());
        List<String> enviadas = secoesLocais();
        assertEquals("[10:A/7=12, 20:C/1=0, 20:Z/9=4]", enviadas.toString());
        assertEquals(0, SecaoProduto.count(SecaoProduto.class, "id_origem = ?", new String[]{"0"}));

        tocarEEsperar(R.id.btnSincronizar);
        assertEquals(enviadas, secoesLocais());
        assertEquals(1, Produto.count(Produto.class, "id_produto = ? and ativo = ?", new String[]{"10", "N"}));
    }

    @Test
    public void sendShowsTheServersError() throws Exception {
        java.nio.file.Path vazio = Files.createTempFile("dados", ".json");
        // A file holding only "{}" makes the server answer the send with an error. The message is
        // shown and the section stays pending.
        Files.writeString(vazio, "{}");
        servidor(R.string.ip_server, vazio.toString());
        pendente(secao(10, "A", "1", 1));
        abrirSincronizar();

        tocarEEsperar(R.id.btnEnviarSecao);
        assertEquals("Erro enviar dados [Empresa [29] não cadastrada]", mensagem());
        assertEquals(1, pendentes());
    }
}
