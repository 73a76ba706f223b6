/*
 * Lists the sections stored for a product and lets the user delete them. Each row shows section,
 * subsection and stock. Its delete icon asks for confirmation, then marks the record for deletion
 * on the device and removes it from the list shown. The record is kept and flagged instead of
 * erased, so the deletion can be sent later.
 */
package br.com.garvelor.storage.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.garvelor.storage.R;
import br.com.garvelor.storage.bean.SecaoProduto;
import br.com.garvelor.storage.utils.Util;

import java.util.List;

public class SecoesAdapter extends BaseAdapter {

    private List<SecaoProduto> secoesList;
    private Context contexto;

    public SecoesAdapter(Context contexto, List<SecaoProduto> secoesList) {
        this.secoesList = secoesList;
        this.contexto = contexto;
    }

    @Override
    public int getCount() {
        return this.secoesList.size();
    }

    @Override
    public Object getItem(int i) {
        return this.secoesList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {

        final SecaoProduto secaoProduto = this.secoesList.get(i);
        // Stores the row index on the record so the delete handler can remove the right list
        // entry. The index is written again on each redraw, so it stays current after earlier rows
        // are removed.
        secaoProduto.setPosicao(i);

        final View v = ((Activity)this.contexto).getLayoutInflater().inflate(R.layout.model_secoes_produtos, null);

        TextView txvSecao = (TextView) v.findViewById(R.id.txvSecao);
        TextView txvSubSecao = (TextView) v.findViewById(R.id.txvSubSecao);
        TextView txvEstoque = (TextView) v.findViewById(R.id.txvEstoque);

        txvSecao.setText("Seção: " + secaoProduto.getSecao());
        txvSubSecao.setText("SubSeção: " + secaoProduto.getSubSecao());
        txvEstoque.setText("Estoque: " + String.valueOf(secaoProduto.getEstoque()));

        ImageView btnDeleteSecao = (ImageView) v.findViewById(R.id.btnDeleteSecao);
        btnDeleteSecao.setTag(secaoProduto);

        btnDeleteSecao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The clicked view is copied to a final local so the confirmation callback can
                // read its tag later.
                final View viewButton = view;
                Util.Confirm(contexto, "Confirma excluir seção?", "Atenção", "Sim", "Não",

                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Reading the tag only after confirmation means id and position reflect
                        // the row as it is at that moment.
                        final long id = ((SecaoProduto)viewButton.getTag()).getId();
                        final int posicao = ((SecaoProduto)viewButton.getTag()).getPosicao();

                        // The record is reloaded by id before being flagged, so the saved copy is
                        // the one from the database and not the in-memory list item.
                        SecaoProduto secaoProduto = SecaoProduto.findById(SecaoProduto.class, id);
                        // Setting excluir to "S" hides the section from the duplicate check in
                        // ProdutosAdapter; setPendenteEnvio queues the deletion for upload.
                        secaoProduto.setExcluir("S");
                        secaoProduto.setPendenteEnvio("S");
                        secaoProduto.save();
                        // Removes by index rather than by object, relying on the position stored
                        // in getView; notifyDataSetChanged then redraws the list and renumbers the
                        // remaining rows.
                        secoesList.remove(posicao);
                        notifyDataSetChanged();
                    }
                });
            }
        });


        return v;
    }
}
