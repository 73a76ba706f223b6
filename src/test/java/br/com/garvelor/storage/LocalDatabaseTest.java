/*
 * Drives the main activity through its first two pages and checks both the screen and the stored
 * rows. Each test seeds three products and their sections with seed, opens the screen and acts
 * only through views, clicks and dialogs. The tests then check the result twice: once in the lists
 * on screen and once in the rows queried through secoes or Produto.find. The sections page is
 * filled only after a product is chosen, so most section tests first click a row of the products
 * list.
 */
package br.com.garvelor.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import br.com.garvelor.storage.bean.Produto;
import br.com.garvelor.storage.bean.SecaoProduto;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/**
 * Tests of what works on the local database: products list and search, the active switch, a
 * product's sections (open, add, filter, edit, delete) and leaving.
 */
public class LocalDatabaseTest extends TelaTest {

    /**
     * Seeds three products, two sections for id 3 and one for id 1, then opens the screen. Sorted
     * by description, the rows become Caixa (id 3), Caneta (id 2) and Parafuso (id 1), and the
     * tests below rely on this order.
     */
    private void seed() {
        produto(1, "Parafuso", "S");
        produto(2, "Caneta", "N");
        produto(3, "Caixa", "S");
        secao(3, "B", "2", 5);
        secao(3, "A", "1", 7);
        secao(1, "C", "3", 1);
        abrir();
    }

    /**
     * Reads each description from the adapter items rather than the row views, so the list order
     * can be checked without drawing rows.
     */
    private String[] descricoes() {
        ListView lista = view(0, R.id.listProdutos);
        String[] descricoes = new String[lista.getAdapter().getCount()];
        for (int i = 0; i < descricoes.length; i++) {
            descricoes[i] = ((Produto) lista.getAdapter().getItem(i)).getDescricao();
        }
        return descricoes;
    }

    /**
     * Reads what the drawn rows show, as secao/subsecao labels, so the assertions include the
     * "Seção: " and "SubSeção: " prefixes the rows add.
     */
    private String[] secoesNaTela() {
        ListView lista = view(1, R.id.listSecao);
        String[] secoes = new String[lista.getAdapter().getCount()];
        for (int i = 0; i < secoes.length; i++) {
            View linha = linha(lista, i);
            secoes[i] = ((TextView) linha.findViewById(R.id.txvSecao)).getText() + "/"
                    + ((TextView) linha.findViewById(R.id.txvSubSecao)).getText();
        }
        return secoes;
    }

    private void pesquisar(String texto) {
        ((EditText) view(0, R.id.txtPesquisaProduto)).setText(texto);
        clicar(view(0, R.id.btnPesquisar));
    }

    /** Opens the add dialog of the product row i and saves the given values. */
    private AlertDialog adicionar(int i, String secao, String subSecao, String estoque) {
        clicar(linha(view(0, R.id.listProdutos), i).findViewById(R.id.btnAddSecao));
        AlertDialog cadastro = dialogo();
        preencherESalvar(cadastro, secao, subSecao, estoque);
        return cadastro;
    }

    private static void preencherESalvar(AlertDialog cadastro, String secao, String subSecao, String estoque) {
        ((EditText) cadastro.findViewById(R.id.txtSecao)).setText(secao);
        ((EditText) cadastro.findViewById(R.id.txtSubSecao)).setText(subSecao);
        ((EditText) cadastro.findViewById(R.id.txtEstoque)).setText(estoque);
        clicar(cadastro.findViewById(R.id.btnSalvarSecao));
    }

    /**
     * Queries rows straight from the database by a where clause with ? placeholders, independently
     * of what the screen lists.
     */
    private static List<SecaoProduto> secoes(String where, String... args) {
        return SecaoProduto.find(SecaoProduto.class, where, args);
    }

    @Test
    public void listsAndSearchesProducts() {
        seed();
        // With no search text, all three products are listed, sorted by description.
        assertEquals("[Caixa, Caneta, Parafuso]", Arrays.toString(descricoes()));
        // Searching "2" leaves only Caneta, the product with id 2, while "Ca" keeps both
        // descriptions that contain it. An empty search brings back all three.
        pesquisar("2");
        assertEquals("[Caneta]", Arrays.toString(descricoes()));
        pesquisar("Ca");
        assertEquals("[Caixa, Caneta]", Arrays.toString(descricoes()));
        pesquisar("");
        assertEquals(3, descricoes().length);
    }

    @Test
    public void switchSavesActiveAndPending() {
        seed();
        // Row 2 is Parafuso, id 1, which was seeded as active ("S").
        Switch ativo = linha(view(0, R.id.listProdutos), 2).findViewById(R.id.checkProdAtivoInativo);
        assertTrue(ativo.isChecked());
        // Each toggle is expected to store the new ativo value on id_produto 1 and to flag the row
        // as pending with "1".
        clicar(ativo);
        assertEquals("Produto Inativo", ativo.getText());
        assertEquals(1, Produto.find(Produto.class, "id_produto = ? and ativo = ? and pendente_envio = ?", "1", "N", "1").size());
        clicar(ativo);
        assertEquals("Produto Ativo", ativo.getText());
        assertEquals(1, Produto.find(Produto.class, "id_produto = ? and ativo = ? and pendente_envio = ?", "1", "S", "1").size());
    }

    @Test
    public void openingAProductShowsItsSectionsSortedWithoutDeleted() {
        seed();
        // A section marked for deletion on Caixa must stay off the screen, while A sorts ahead of
        // B even though it was seeded later.
        SecaoProduto excluida = secao(3, "0", "9", 1);
        excluida.setExcluir("S");
        excluida.save();
        ViewPager pager = activity.findViewById(R.id.viewPager);

        clicarItem(view(0, R.id.listProdutos), 0);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Caixa", ((TextView) view(1, R.id.txvDescProd)).getText());
        assertEquals("[Seção: A/SubSeção: 1, Seção: B/SubSeção: 2]", Arrays.toString(secoesNaTela()));

        irPara(0);
        // The txvVerSecao label on row 2 opens Parafuso's sections just as clicking the row does.
        clicar(linha(view(0, R.id.listProdutos), 2).findViewById(R.id.txvVerSecao));
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Parafuso", ((TextView) view(1, R.id.txvDescProd)).getText());
        assertEquals("[Seção: C/SubSeção: 3]", Arrays.toString(secoesNaTela()));
    }

    @Test
    public void addingASectionChecksFieldsAndDuplicates() {
        seed();
        // Row 1 is Caneta, id 2. An empty secao and then an empty subsecao each set an error on
        // the field and store nothing.
        AlertDialog cadastro = adicionar(1, "", "1", "3");
        assertNotNull(((EditText) cadastro.findViewById(R.id.txtSecao)).getError());
        preencherESalvar(cadastro, "d", "", "3");
        assertNotNull(((EditText) cadastro.findViewById(R.id.txtSubSecao)).getError());
        assertEquals(0, secoes("id_produto = ?", "2").size());

        // The saved row is expected to have secao "d" stored as "D" and the non-numeric stock
        // "abc" stored as 0. It is also flagged pending with "S".
        preencherESalvar(cadastro, "d", "4", "abc");
        assertEquals("Dados salvos com sucesso", mensagem());
        // The dialog closes only after the success message is confirmed.
        dialogo().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ocioso();
        assertFalse(cadastro.isShowing());
        assertEquals(1, secoes("id_produto = ? and secao = ? and sub_secao = ? and estoque = ? and pendente_envio = ?", "2", "D", "4", "0", "S").size());

        // "D"/"4" already exists for id 2, so the second add is refused and the row count stays 1.
        adicionar(1, "D", "4", "1");
        assertEquals("Seção e subseção já lançada", mensagem());
        assertEquals(1, secoes("id_produto = ?", "2").size());

        clicarItem(view(0, R.id.listProdutos), 1);
        assertEquals("[Seção: D/SubSeção: 4]", Arrays.toString(secoesNaTela()));
    }

    @Test
    public void filterListsTheTypedProductsSections() {
        seed();
        EditText pesquisa = view(1, R.id.txvPesqProd);
        // Typing id 3 (Caixa) and filtering lists its sections and clears the field.
        pesquisa.setText("3");
        clicar(view(1, R.id.btnFiltrar));
        assertEquals("[Seção: A/SubSeção: 1, Seção: B/SubSeção: 2]", Arrays.toString(secoesNaTela()));
        assertEquals("", pesquisa.getText().toString());
    }

    @Test
    public void editingASectionSavesItAndRefusesADuplicate() {
        seed();
        clicarItem(view(0, R.id.listProdutos), 0);
        ListView lista = view(1, R.id.listSecao);
        // List row 1 is B/2 with stock 5, and the dialog opens with those values.
        clicarItem(lista, 1);
        AlertDialog cadastro = dialogo();
        assertEquals("B", ((EditText) cadastro.findViewById(R.id.txtSecao)).getText().toString());
        assertEquals("5", ((EditText) cadastro.findViewById(R.id.txtEstoque)).getText().toString());

        // Renaming to a/1 clashes with Caixa's A/1, so the stored row stays B with stock 5 and
        // pendente_envio "N".
        preencherESalvar(cadastro, "a", "1", "9");
        assertEquals("Seção e subseção já lançada", mensagem());
        assertEquals(1, secoes("secao = ? and estoque = ? and pendente_envio = ?", "B", "5", "N").size());

        // A valid edit replaces B in place rather than adding a row: it becomes E/5 with stock 0
        // from "x", pending "S", and no B remains.
        preencherESalvar(cadastro, "e", "5", "x");
        assertEquals("Dados salvos com sucesso", mensagem());
        assertEquals(1, secoes("secao = ? and sub_secao = ? and estoque = ? and pendente_envio = ?", "E", "5", "0", "S").size());
        assertEquals(0, secoes("secao = ?", "B").size());
        assertEquals("[Seção: A/SubSeção: 1, Seção: E/SubSeção: 5]", Arrays.toString(secoesNaTela()));
    }

    @Test
    public void deletingASectionMarksItAndDropsTheRow() {
        seed();
        clicarItem(view(0, R.id.listProdutos), 0);
        ListView lista = view(1, R.id.listSecao);

        clicar(linha(lista, 0).findViewById(R.id.btnDeleteSecao));
        // Cancelling leaves both rows and marks nothing.
        dialogo().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ocioso();
        assertEquals(2, lista.getAdapter().getCount());
        assertEquals(0, secoes("excluir = ?", "S").size());

        clicar(linha(lista, 0).findViewById(R.id.btnDeleteSecao));
        // Confirming hides A/1 at once and keeps the row flagged excluir "S" and pending "S".
        // Reopening Caixa still hides it.
        dialogo().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ocioso();
        assertEquals("[Seção: B/SubSeção: 2]", Arrays.toString(secoesNaTela()));
        assertEquals(1, secoes("secao = ? and excluir = ? and pendente_envio = ?", "A", "S", "S").size());

        irPara(0);
        clicarItem(view(0, R.id.listProdutos), 0);
        assertEquals("[Seção: B/SubSeção: 2]", Arrays.toString(secoesNaTela()));
    }

    @Test
    public void sairClosesTheActivity() {
        abrir();
        irPara(2);
        clicar(view(2, R.id.btnSair));
        assertTrue(activity.isFinishing());
    }
}
