package br.com.garvelor.storage.bean;

import com.orm.SugarRecord;

import java.io.Serializable;

/**
 * A product of the company, persisted through SugarRecord. pendenteEnvio marks a local change to
 * ativo that still has to reach the server.
 */
public class Produto extends SugarRecord<Produto> implements Serializable {

    private int idProduto;
    private String descricao;
    private String ativo;
    private boolean pendenteEnvio;

    public int getIdProduto() {
        return idProduto;
    }

    public void setIdProduto(int idProduto) {
        this.idProduto = idProduto;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public String getAtivo() {
        return ativo;
    }

    public void setAtivo(String ativo) {
        this.ativo = ativo;
    }

    public void setPendenteEnvio(boolean pendenteEnvio) {
        this.pendenteEnvio = pendenteEnvio;
    }
}
