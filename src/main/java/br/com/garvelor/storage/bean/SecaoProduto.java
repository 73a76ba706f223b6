package br.com.garvelor.storage.bean;

import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

import java.io.Serializable;

/**
 * A shelf section (secao/subsecao) of a product with its stock, persisted through SugarRecord.
 * pendenteEnvio and excluir hold "S" or "N"; idOrigem is the section's id on the server. A new
 * section starts with excluir "N", since the queries filter on excluir <> 'S'.
 */
public class SecaoProduto extends SugarRecord<SecaoProduto> implements Serializable {

    private int idProduto;
    private String secao;
    private String subSecao;
    private int estoque;
    private String pendenteEnvio;
    private String excluir = "N";
    private String ativo;
    private int idOrigem;

    /**
     * Index of the section's row on screen; not stored.
     */
    @Ignore
    private int posicao;

    public int getIdProduto() {
        return idProduto;
    }

    public void setIdProduto(int idProduto) {
        this.idProduto = idProduto;
    }

    public String getSecao() {
        return secao;
    }

    public void setSecao(String secao) {
        this.secao = secao;
    }

    public String getSubSecao() {
        return subSecao;
    }

    public void setSubSecao(String subSecao) {
        this.subSecao = subSecao;
    }

    public int getEstoque() {
        return estoque;
    }

    public void setEstoque(int estoque) {
        this.estoque = estoque;
    }

    public void setPendenteEnvio(String pendenteEnvio) {
        this.pendenteEnvio = pendenteEnvio;
    }

    public void setExcluir(String excluir) {
        this.excluir = excluir;
    }

    public void setAtivo(String ativo) {
        this.ativo = ativo;
    }

    public void setIdOrigem(int idOrigem) {
        this.idOrigem = idOrigem;
    }

    public int getPosicao() {
        return posicao;
    }

    public void setPosicao(int posicao) {
        this.posicao = posicao;
    }
}
