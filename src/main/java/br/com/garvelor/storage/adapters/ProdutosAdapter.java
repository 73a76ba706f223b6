/*
 * Builds one list row per Produto, showing its id and description, a switch that flips and
 * immediately saves the product's active flag, a link that moves the ViewPager to page 1 and hands
 * the product to PrincipalActivity, and an icon that opens a dialog for registering a section,
 * subsection and stock. Each row's widgets carry their Produto as a tag, so the listeners read the
 * product from the clicked view instead of from the row position. The widget fields and the dialog
 * field are shared by every row and hold whatever was bound or opened last.
 */
package br.com.garvelor.storage.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import br.com.garvelor.storage.PrincipalActivity;
import br.com.garvelor.storage.R;
import br.com.garvelor.storage.bean.Produto;
import br.com.garvelor.storage.bean.SecaoProduto;
import br.com.garvelor.storage.enuns.TipoMsg;
import br.com.garvelor.storage.utils.Util;

import java.util.List;

public class ProdutosAdapter extends BaseAdapter {

    /**
     * The constructor stores the given list itself, so the count and the items always follow its
     * current contents.
     */
    private List<Produto> produtos;
    /**
     * These fields are overwritten on every getView call and so point at the widgets of the most
     * recently built row; the listeners do not use them and read the product from the view tag
     * instead.
     */
    private TextView txvIdProd, txvVerSecao, txvDescProd;
    /**
     * Holds the section dialog opened most recently; the Fechar button and the success message
     * both dismiss whatever is stored here at the moment they are clicked.
     */
    private AlertDialog alertDialog;
    private ImageView btnAddSecao;
    private Context contexto;
    private Switch checkProdAtivoInativo;
    private ViewPager viewPager;
    private Activity activity;

    /**
     * contexto is cast to Activity when inflating views, and activity is cast to PrincipalActivity
     * when the section link is tapped, so both must be of those types.
     */
    public ProdutosAdapter(Context contexto, List<Produto> produtos, ViewPager viewPager, Activity activity) {
        this.produtos = produtos;
        this.contexto = contexto;
        this.viewPager = viewPager;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return this.produtos.size();
    }

    @Override
    public Object getItem(int i) {
        return this.produtos.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids change whenever items are inserted or removed
        // ahead of a row.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final Produto prod = this.produtos.get(i);

        // A new row is inflated on every call, and the recycled view passed in is ignored.
        final View v = ((Activity)this.contexto).getLayoutInflater().inflate(R.layout.model_produtos_adapter, null);

        txvIdProd = (TextView) v.findViewById(R.id.txvIdProd);
        txvVerSecao = (TextView) v.findViewById(R.id.txvVerSecao);
        txvDescProd =  (TextView) v.findViewById(R.id.txvDescProd);

        txvIdProd.setText(String.valueOf(prod.getIdProduto()));
        txvDescProd.setText(String.valueOf(prod.getDescricao()));

        checkProdAtivoInativo = (Switch) v.findViewById(R.id.checkProdAtivoInativo);
        checkProdAtivoInativo.setTag(prod);

        // ARGB values with full alpha, used for the switch tint below.
        int corVermelho = 0xFFDC143C;
        int corVerde = 0xFF2E8B57;
        int corAzul = 0xFF1E90FF;

        txvVerSecao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the product from the tag that is set on this view after the listener is
                // attached.
                Produto prod = (Produto)view.getTag();

                // Page index 1 is shown first, and then the selected product is passed to the
                // activity.
                viewPager.setCurrentItem(1);
                ((PrincipalActivity)activity).setProdutoSelecionado(prod);
            }
        });

        this.txvVerSecao.setTag(prod);

        // The first matching state set wins. A disabled switch is blue, an enabled unchecked one
        // is red, and the empty set matches everything else, so an enabled checked switch is
        // green.
        ColorStateList buttonStates = new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_enabled},
                        new int[]{-android.R.attr.state_checked},
                        new int[]{}},
                new int[]{
                        corAzul, // Disabled
                        corVermelho,
                        corVerde});
        checkProdAtivoInativo.getThumbDrawable().setTintList(buttonStates);
        checkProdAtivoInativo.getTrackDrawable().setTintList(buttonStates);

        // Products with at least one stored section, of any excluir value, are drawn bold italic
        // in light gray.
        if(SecaoProduto.find(SecaoProduto.class, "id_produto = ?", String.valueOf(prod.getIdProduto())).size() > 0){
            this.txvDescProd.setTypeface(null, Typeface.BOLD_ITALIC);
            this.txvDescProd.setTextColor(Color.LTGRAY);
        }
        else
        {
            this.txvDescProd.setTypeface(null, Typeface.NORMAL);
            this.txvDescProd.setTextColor(Color.BLACK);
        }

        // Only the exact value "S" counts as active; null or any other value shows the product as
        // inactive.
        if("S".equals(prod.getAtivo())){
            checkProdAtivoInativo.setChecked(true);
            checkProdAtivoInativo.setText("Produto Ativo");
        }
        else {
            checkProdAtivoInativo.setChecked(false);
            checkProdAtivoInativo.setText("Produto Inativo");
        }

        // The listener is attached only after setChecked above, so setting the initial state does
        // not mark the product pending or save it.
        checkProdAtivoInativo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Each toggle writes "S" or "N", marks the product as pending send and saves it at
                // once, with no confirmation step.
                if(b){
                    ((Produto) compoundButton.getTag()).setAtivo("S");
                    ((Switch) compoundButton).setText("Produto Ativo");
                } else {
                    ((Produto) compoundButton.getTag()).setAtivo("N");
                    ((Switch) compoundButton).setText("Produto Inativo");
                }

                ((Produto) compoundButton.getTag()).setPendenteEnvio(true);
                ((Produto) compoundButton.getTag()).save();
            }
        });

        btnAddSecao = (ImageView) v.findViewById(R.id.btnAddSecao);
        btnAddSecao.setTag(prod);

        btnAddSecao.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Shadows the outer prod and uses the product tagged on the clicked icon.
                final Produto prod = (Produto) view.getTag();

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(contexto);

                alertDialogBuilder.setTitle("Cadastro de Seção");

                View layout = ((Activity)contexto).getLayoutInflater().inflate(R.layout.model_cadastro_secao, null);

                alertDialogBuilder.setView(layout);

                TextView txvDescProd = (TextView) layout.findViewById(R.id.txvDescProd);
                txvDescProd.setText(prod.getDescricao());

                final EditText txtSecao = (EditText) layout.findViewById(R.id.txtSecao);
                final EditText txtSubSecao = (EditText) layout.findViewById(R.id.txtSubSecao);
                final EditText txtEstoque = (EditText) layout.findViewById(R.id.txtEstoque);

                Button btSalvar = (Button) layout.findViewById(R.id.btnSalvarSecao);
                btSalvar.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        try {

                            // Only exactly empty text is rejected, so a value made only of spaces
                            // passes this check.
                            if ("".equals(txtSecao.getText().toString()) || txtSecao.getText().toString().toUpperCase() == null) {
                                txtSecao.setError("Favor informar a seção");
                                return;
                            }

                            if ("".equals(txtSubSecao.getText().toString()) || txtSubSecao.getText().toString().toUpperCase() == null) {
                                txtSubSecao.setError("Favor informar a subseção");
                                return;
                            }

                            // The section and subsection are compared in upper case, so entering
                            // "a"/"b" matches a stored "A"/"B". Rows whose excluir is 'S' are left
                            // out, so a deleted pair can be entered again.
                            List<SecaoProduto> lista = SecaoProduto.find(SecaoProduto.class,
                                                      "secao = ? and sub_secao = ? and id_produto = ? and excluir <> 'S'",
                                                      new String[]{txtSecao.getText().toString().toUpperCase(), txtSubSecao.getText().toString().toUpperCase(),
                                                      String.valueOf(prod.getIdProduto())}, "", "", "");

                            // On a duplicate only an info message is shown, and the dialog stays
                            // open for editing.
                            if (lista.size() > 0) {
                                Util.Mensagem(contexto, "Seção e subseção já lançada", "Atenção", TipoMsg.INFO, null);
                            } else {
                                SecaoProduto secao = new SecaoProduto();
                                secao.setIdProduto(prod.getIdProduto());
                                secao.setSecao(txtSecao.getText().toString().toUpperCase());
                                secao.setSubSecao(txtSubSecao.getText().toString().toUpperCase());
                                secao.setPendenteEnvio("S");

                                try {
                                    // Empty or non-numeric stock, such as "" or "12a", falls back
                                    // to 0, while "007" is stored as 7.
                                    secao.setEstoque(Integer.parseInt(txtEstoque.getText().toString()));
                                } catch (Exception ex) {
                                    secao.setEstoque(0);
                                }

                                // The message appears after save runs. Its OK button closes the
                                // dialog held in alertDialog.
                                secao.save();
                                Util.Mensagem(contexto, "Dados salvos com sucesso", "Atenção", TipoMsg.SUCCESS, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        alertDialog.dismiss();
                                    }
                                });
                            }
                        } catch (Exception ex) {
                            // Any exception from the lookup or the save is shown with its message,
                            // and the dialog stays open.
                            Util.Mensagem(contexto, "Erro ao salvar dados [" + ex.getMessage() + "]", "Atenção", TipoMsg.ERROR, null);
                        }
                    }
                });

                alertDialogBuilder.setPositiveButton("Fechar", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                    }
                });

                // Stored in the field so that the save and close listeners can dismiss it; opening
                // another dialog replaces the reference.
                alertDialog = alertDialogBuilder.create();

                alertDialog.show();
            }

        });

        return v;
    }
}
