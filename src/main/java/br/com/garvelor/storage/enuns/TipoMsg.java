/*
 * Severity levels passed to Util.Mensagem to pick how a dialog message is shown.
 */
package br.com.garvelor.storage.enuns;

public enum  TipoMsg {
    WARNING, ERROR, INFO, SUCCESS
}
