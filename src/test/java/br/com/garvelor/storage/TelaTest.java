package br.com.garvelor.storage;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import br.com.garvelor.storage.bean.Produto;
import br.com.garvelor.storage.bean.SecaoProduto;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.Socket;
import java.net.URI;
import java.util.function.BooleanSupplier;

/**
 * Drives PrincipalActivity as a user would: seeds the database with the beans, opens the screen,
 * finds each tab's views and reads the dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TelaTest {

    protected PrincipalActivity activity;
    private Process servidor;

    /** Starts the server stand-in of stubs/ on the port of the given URL string, with its data. */
    protected void servidor(int url, String dados) throws Exception {
        int porta = URI.create(RuntimeEnvironment.getApplication().getString(url)).getPort();
        servidor = new ProcessBuilder("python3", "stubs/servidor.py", String.valueOf(porta), dados)
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        esperar(() -> {
            try (Socket socket = new Socket("127.0.0.1", porta)) {
                return true;
            } catch (Exception e) {
                return false;
            }
        });
    }

    @After
    public void pararServidor() throws Exception {
        if (servidor != null) {
            servidor.destroy();
            servidor.waitFor();
        }
    }

    /** Lets the main looper run, as the app's requests answer on it, until feito holds. */
    protected static void esperar(BooleanSupplier feito) throws InterruptedException {
        for (long fim = System.currentTimeMillis() + 20000; !feito.getAsBoolean(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > fim) {
                throw new AssertionError("timed out");
            }
            ocioso();
        }
    }

    protected static Produto produto(int id, String descricao, String ativo) {
        Produto produto = new Produto();
        produto.setIdProduto(id);
        produto.setDescricao(descricao);
        produto.setAtivo(ativo);
        produto.save();
        return produto;
    }

    protected static SecaoProduto secao(int idProduto, String secao, String subSecao, int estoque) {
        SecaoProduto secaoProduto = new SecaoProduto();
        secaoProduto.setIdProduto(idProduto);
        secaoProduto.setSecao(secao);
        secaoProduto.setSubSecao(subSecao);
        secaoProduto.setEstoque(estoque);
        secaoProduto.setPendenteEnvio("N");
        secaoProduto.save();
        return secaoProduto;
    }

    protected void abrir() {
        activity = Robolectric.buildActivity(PrincipalActivity.class).setup().get();
    }

    /** Moves the pager to the tab at index aba as a finished swipe leaves it. */
    protected void irPara(int aba) {
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(aba, false);
        ocioso();
    }

    /** The view of the tab at index aba (0 Produtos, 1 Secoes, 2 Sincronizar). */
    protected View aba(int aba) {
        return activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + aba).getView();
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T view(int aba, int id) {
        return (T) aba(aba).findViewById(id);
    }

    /** The row at index i of a tab's list, as laid out on screen. */
    protected static View linha(ListView lista, int i) {
        ocioso();
        lista.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        lista.layout(0, 0, 480, 2000);
        return lista.getChildAt(i);
    }

    protected static void clicarItem(ListView lista, int i) {
        lista.performItemClick(linha(lista, i), i, i);
        ocioso();
    }

    protected static void clicar(View view) {
        view.performClick();
        ocioso();
    }

    protected static AlertDialog dialogo() {
        ocioso();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static String mensagem() {
        return String.valueOf(shadowOf(dialogo()).getMessage());
    }

    protected static void ocioso() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
