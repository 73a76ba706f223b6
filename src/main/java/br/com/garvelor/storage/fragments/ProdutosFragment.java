/*
 * Lists stored products and lets the user filter them, then hands a tapped product to the hosting
 * PrincipalActivity. onCreateView loads every product ordered by descricao, binds the list through
 * ProdutosAdapter, and wires two listeners. A row tap switches the ViewPager to page 1 and passes
 * the product at that position to the activity. The search button reruns the query by id_produto
 * when the text parses as an int, or by description prefix otherwise. setViewPager should be
 * called before the view is created, because the adapters receive the viewPager field and the tap
 * handler dereferences it.
 */
package br.com.garvelor.storage.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import br.com.garvelor.storage.PrincipalActivity;
import br.com.garvelor.storage.R;
import br.com.garvelor.storage.adapters.ProdutosAdapter;
import br.com.garvelor.storage.bean.Produto;

import java.util.List;

public class ProdutosFragment extends Fragment {

    private ListView listProdutos;
    private EditText txtPesquisaProduto;
    private ImageView btnPesquisar;
    private List<Produto> produtos;
    private ProdutosAdapter produtosAdapter;
    private ViewPager viewPager;
    private Boolean sincronizado = false;

    public void setSincronizado(Boolean sincronizado) {
        this.sincronizado = sincronizado;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.produtos_fragment, container, false);

        listProdutos = (ListView) view.findViewById(R.id.listProdutos);
        txtPesquisaProduto = (EditText) view.findViewById(R.id.txtPesquisaProduto);
        btnPesquisar = (ImageView) view.findViewById(R.id.btnPesquisar);

        produtos = Produto.findWithQuery(Produto.class, "Select * from produto order by descricao");
        produtosAdapter = new ProdutosAdapter(getActivity(), produtos, viewPager, getActivity());
        listProdutos.setAdapter(produtosAdapter);

        listProdutos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes the produtos field, which each search replaces, so a tap
                // resolves against whichever result list is currently shown.
                viewPager.setCurrentItem(1);
                ((PrincipalActivity)getActivity()).setProdutoSelecionado(produtos.get(i));
            }
        });

        btnPesquisar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String params = txtPesquisaProduto.getText().toString();

                produtos.clear();

                try {
                    // The parsed value is discarded; the call only tests the text. For example,
                    // "42" passes and queries id_produto = 42, while "" or "caf" throws and falls
                    // to the prefix search, where "" becomes "%" and matches every product.
                    Integer.parseInt(params);

                    // The text reaches this concatenation only after parseInt accepted it, so it
                    // is a plain integer literal, possibly with a leading sign.
                    produtos = Produto.findWithQuery(Produto.class, "Select * from produto where id_produto = " + params);
                    produtosAdapter = new ProdutosAdapter(getActivity(), produtos, viewPager, getActivity());
                    listProdutos.setAdapter(produtosAdapter);

                } catch (Exception e) {
                    // not a number: search by description prefix
                    produtos = Produto.findWithQuery(Produto.class,
                            "Select * from produto where descricao  like ? order by descricao", params + "%");

                    // A new adapter is built around the new list because produtos now refers to a
                    // different object than the one the previous adapter holds.
                    produtosAdapter = new ProdutosAdapter(getActivity(), produtos, viewPager, getActivity());
                    listProdutos.setAdapter(produtosAdapter);
                }
            }
        });

        return view;
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }
}
