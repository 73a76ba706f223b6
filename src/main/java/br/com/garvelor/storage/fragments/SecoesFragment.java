/*
 * Shows the storage sections, each a secao, sub_secao and stock value recorded for a product, and
 * lets the user edit one in a dialog. The list is filled either by setProdutoSelecionado, from the
 * chosen product's id_produto, or by the filter button, from the typed text used as id_produto.
 * Both query SecaoProduto rows whose excluir is not 'S', ordered by secao, and bind a new
 * SecoesAdapter. Tapping a row reloads it, opens a prefilled dialog, and on save validates,
 * rejects duplicates, persists and patches the in-memory row. Both entry points touch views, so
 * onCreateView must have run first.
 */
package br.com.garvelor.storage.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import br.com.garvelor.storage.R;
import br.com.garvelor.storage.adapters.SecoesAdapter;
import br.com.garvelor.storage.bean.Produto;
import br.com.garvelor.storage.bean.SecaoProduto;
import br.com.garvelor.storage.enuns.TipoMsg;
import br.com.garvelor.storage.utils.Util;

import java.util.List;

public class SecoesFragment extends Fragment {

    private TextView txvDescProd;
    private EditText txvPesqProd;
    private ImageView btnFiltrar;
    private ListView listSecao;

    /**
     * Starts as an empty Produto so FiltrarSecaoClick can read a description even before any
     * product has been selected.
     */
    private Produto produtoSelecionado = new Produto();
    private List<SecaoProduto> listSecoes;
    private SecoesAdapter secoesAdapter;
    private SecaoProduto secaoProduto;
    private Produto prod;
    private ViewPager viewPager;
    private AlertDialog alertDialog;
    /**
     * Row index of the section open in the dialog; the save handler uses it to update the matching
     * entry in listSecoes.
     */
    private int posicao;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.secoes_fragment, container, false);

        txvDescProd = (TextView) view.findViewById(R.id.txvDescProd);
        txvPesqProd = (EditText) view.findViewById(R.id.txvPesqProd);
        listSecao = (ListView) view.findViewById(R.id.listSecao);
        btnFiltrar = (ImageView) view.findViewById(R.id.btnFiltrar);

        btnFiltrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FiltrarSecaoClick();
            }
        });

        listSecao.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                posicao = i;
                // Reloads the row from the database by id, so the dialog edits a persisted
                // instance; the list's own object is updated separately after saving.
                secaoProduto = SecaoProduto.findById(SecaoProduto.class,listSecoes.get(i).getId());
                if(secaoProduto == null)
                    return;

                // Takes the first matching product; if no Produto row has this id_produto, get(0)
                // throws.
                prod = Produto.find(Produto.class,
                        "id_produto = ?",
                        new String[]{String.valueOf(secaoProduto.getIdProduto())},
                        "",
                        "",
                        "").get(0);

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
                alertDialogBuilder.setTitle("Cadastro de Seção");
                // Casts the context to Activity to reach its inflater, so the fragment must be
                // hosted by an Activity.
                View layout = ((Activity) (getContext())).getLayoutInflater().inflate(R.layout.model_cadastro_secao,null);
                alertDialogBuilder.setView(layout);

                TextView txvDescProd = (TextView) layout.findViewById(R.id.txvDescProd);
                txvDescProd.setText(prod.getDescricao());

                final EditText txtSecao = (EditText) layout.findViewById(R.id.txtSecao);
                final EditText txtSubSecao = (EditText) layout.findViewById(R.id.txtSubSecao);
                final EditText txtEstoque = (EditText) layout.findViewById(R.id.txtEstoque);
                Button btnSalvarSecao = (Button) layout.findViewById(R.id.btnSalvarSecao);

                txtSecao.setText(secaoProduto.getSecao());
                txtSubSecao.setText(secaoProduto.getSubSecao());
                txtEstoque.setText(String.valueOf(secaoProduto.getEstoque()));

                btnSalvarSecao.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {

                            // An empty section stops the save with an error on the field while the
                            // dialog stays open; sub-section is checked the same way below.
                            if (("".equals(txtSecao.getText().toString())) || txtSecao.getText().toString().toUpperCase() == null) {
                                txtSecao.setError("Favor informar a seção");
                                return;
                            }

                            if (("".equals(txtSubSecao.getText().toString())) || txtSubSecao.getText().toString().toUpperCase() == null) {
                                txtSubSecao.setError("Favor informar a subseção");
                                return;
                            }

                            // Looks for another row of the same product with the same upper-cased
                            // section and sub-section whose excluir is not 'S', excluding this row
                            // by id. Saving an unchanged A/1 matches only itself and passes, while
                            // changing it to B/2 when a B/2 row already exists is rejected.
                            List<SecaoProduto> lista =
                                    SecaoProduto.find(
                                            SecaoProduto.class,
                                            "secao = ? and sub_secao = ? and id_produto = ? and excluir <> 'S' and id <> ?",
                                            new String[]{
                                                    txtSecao.getText().toString().toUpperCase(),
                                                    txtSubSecao.getText().toString().toUpperCase(),
                                                    String.valueOf(prod.getIdProduto()),
                                                    String.valueOf(secaoProduto.getId())},
                                            "",
                                            "",
                                            "");

                            if(lista.size() > 0){
                                Util.Mensagem(getActivity(), "Seção e subseção já lançada", "Atenção", TipoMsg.INFO, null);
                                return;
                            }

                            secaoProduto.setIdProduto(prod.getIdProduto());
                            secaoProduto.setSecao(txtSecao.getText().toString().toUpperCase());
                            secaoProduto.setSubSecao(txtSubSecao.getText().toString().toUpperCase());
                            secaoProduto.setPendenteEnvio("S");

                            try {
                                // Empty or non-numeric stock is stored as 0; for example, "" or
                                // "12a" both give 0.
                                secaoProduto.setEstoque(Integer.parseInt(txtEstoque.getText().toString()));
                            } catch (Exception e) {
                                secaoProduto.setEstoque(0);
                            }

                            secaoProduto.save();

                            // Pressing the success message's button also dismisses the edit dialog
                            // through the alertDialog field, which is assigned before the dialog
                            // is shown.
                            Util.Mensagem(getActivity(), "Dados salvos com sucesso", "Atenção", TipoMsg.SUCCESS, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    alertDialog.dismiss();
                                }
                            });

                            // Copies the saved values into the list entry at posicao so the
                            // adapter shows them without a new query; stock uses the same fallback
                            // to 0.
                            listSecoes.get(posicao).setSecao(txtSecao.getText().toString().toUpperCase());
                            listSecoes.get(posicao).setSubSecao(txtSubSecao.getText().toString().toUpperCase());

                            try {
                                listSecoes.get(posicao).setEstoque(Integer.parseInt(txtEstoque.getText().toString().toUpperCase()));
                            } catch (Exception e) {
                                listSecoes.get(posicao).setEstoque(0);
                            }

                            secoesAdapter.notifyDataSetChanged();

                        } catch (Exception ex) {
                            // Any exception from the duplicate query, the save or the list update
                            // is reported with its message, and the dialog stays open.
                            Util.Mensagem(getActivity(), "Erro ao salvar dados [" + ex.getMessage() + "]", "Atenção", TipoMsg.ERROR, null);
                        }
                    }
                });

                alertDialogBuilder.setPositiveButton("Fechar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        alertDialog.dismiss();
                    }
                });

                // Stored in the field before show() because the save and close handlers dismiss
                // the dialog through it.
                alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        });

        return view;
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }


    /**
     * Needs onCreateView to have run, since it writes to txvDescProd and listSecao. It replaces
     * listSecoes, so posicao from any later tap indexes this new list.
     */
    public void setProdutoSelecionado(Produto produtoSelecionado) {
        this.produtoSelecionado = produtoSelecionado;

        txvDescProd.setText(produtoSelecionado.getDescricao());

        listSecoes = SecaoProduto.find(SecaoProduto.class,
                "excluir <> 'S' and id_produto = ?",
                new String[]{String.valueOf(produtoSelecionado.getIdProduto())},
                "",
                "secao",
                "");

        secoesAdapter = new SecoesAdapter(getActivity(), listSecoes);
        listSecao.setAdapter(secoesAdapter);

    }

    /**
     * Uses the typed text directly as the id_produto filter; for example, typing 42 lists the
     * sections of product 42 whose excluir is not 'S'.
     */
    public void FiltrarSecaoClick() {

        // The label keeps the description of produtoSelecionado, which need not match the typed
        // id.
        txvDescProd.setText(produtoSelecionado.getDescricao());

        listSecoes = SecaoProduto.find(SecaoProduto.class,
                "excluir <> 'S' and id_produto = ?",
                new String[]{txvPesqProd.getText().toString()},
                "",
                "secao",
                "");

        secoesAdapter = new SecoesAdapter(getActivity(), listSecoes);

        // Clears the search field and hides the keyboard before binding the new adapter.
        txvPesqProd.setText("");

        Util.hideKeyboard(getActivity(), txvPesqProd);

        listSecao.setAdapter(secoesAdapter);
    }
}
