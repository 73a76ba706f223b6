/*
 * Persistent record built on Sugar ORM's SugarRecord base that holds a cnpj string and an integer
 * empresa code, with plain getters and setters, and is also Serializable.
 */
package br.com.garvelor.storage.bean;

import com.orm.SugarRecord;

import java.io.Serializable;

public class LiberaSistema extends SugarRecord<LiberaSistema> implements Serializable {

    private String cnpj;
    private int empresa;

    public String getCnpj() {
        return cnpj;
    }

    public void setCnpj(String cnpj) {
        this.cnpj = cnpj;
    }

    public int getEmpresa() {
        return empresa;
    }

    public void setEmpresa(int empresa) {
        this.empresa = empresa;
    }
}
