/*
 * A Sugar ORM record stored as a database row that holds one text field, ambiente, read and
 * written through its getter and setter.
 */
package br.com.garvelor.storage.bean;

import com.orm.SugarRecord;

import java.io.Serializable;

public class Configuracao extends SugarRecord<Configuracao> implements Serializable {

    private String ambiente;

    public String getAmbiente() {
        return ambiente;
    }

    public void setAmbiente(String ambiente) {
        this.ambiente = ambiente;
    }
}
