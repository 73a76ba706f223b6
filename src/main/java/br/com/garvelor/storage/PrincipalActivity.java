/*
 * Builds the three-tab main screen and passes selections between its fragments. onCreate adds the
 * products, sections and sync fragments to an AbasAdapter in that order, binds it to the ViewPager
 * and TabLayout, then gives the pager to the products and sections fragments so they can switch
 * tabs themselves. The two setters pass state on to the fragment that shows it.
 */
package br.com.garvelor.storage;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import br.com.garvelor.storage.adapters.AbasAdapter;
import br.com.garvelor.storage.bean.Produto;
import br.com.garvelor.storage.fragments.ProdutosFragment;
import br.com.garvelor.storage.fragments.SecoesFragment;
import br.com.garvelor.storage.fragments.SincronizarFragment;

import com.google.android.material.tabs.TabLayout;

public class PrincipalActivity extends AppCompatActivity {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private SecoesFragment secoesFragment;
    private Produto produtoSelecionado;
    private ProdutosFragment produtosFragment;
    private SincronizarFragment sincronizarFragment;
    private Boolean sincronizado;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The fragments are kept in fields because the setters below forward to them after
        // onCreate has run.
        produtosFragment = new ProdutosFragment();

        AbasAdapter adapter =  new AbasAdapter(getSupportFragmentManager());
        adapter.Adicionar(produtosFragment, "Produtos");

        secoesFragment = new SecoesFragment();
        adapter.Adicionar(secoesFragment, "Secoes");

        sincronizarFragment = new SincronizarFragment();
        adapter.Adicionar(sincronizarFragment, "Sincronizar");

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(adapter);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // Tab indexes 0, 1 and 2 follow the order of the Adicionar calls above; reordering those
        // calls puts the icons on the wrong tabs.
        tabLayout.getTabAt(0).setIcon(R.drawable.products);
        tabLayout.getTabAt(1).setIcon(R.drawable.secao);
        tabLayout.getTabAt(2).setIcon(R.drawable.refresh);

        produtosFragment.setViewPager(viewPager);
        secoesFragment.setViewPager(viewPager);

    }

    /**
     * Stores the sync flag and passes it to the products fragment, which must already have been
     * created in onCreate.
     */
    public void setSincronizado(Boolean sincronizado) {
        this.sincronizado = sincronizado;
        this.produtosFragment.setSincronizado(sincronizado);
    }

    /**
     * ProdutosAdapter calls this when a row's sections link is tapped, so the sections tab
     * receives the chosen product.
     */
    public void setProdutoSelecionado(Produto produtoSelecionado) {
        this.produtoSelecionado = produtoSelecionado;
        secoesFragment.setProdutoSelecionado(produtoSelecionado);
    }
}
