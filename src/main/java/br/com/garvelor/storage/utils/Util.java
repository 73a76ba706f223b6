package br.com.garvelor.storage.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import br.com.garvelor.storage.enuns.TipoMsg;

/**
 * Helpers shared by the screens: connection check, message and confirmation dialogs, CNPJ
 * validation and hiding the keyboard.
 */
public class Util {

    public static boolean VerificaConexao(Context contexto) {
        ConnectivityManager cm = (ConnectivityManager) contexto.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    /**
     * Shows msg under titulo with the icon of its tipo. The OK button runs listener, which may be
     * null.
     */
    public static void Mensagem(Context contexto, String msg, String titulo, TipoMsg tipo, DialogInterface.OnClickListener listener) {
        int icone;
        switch (tipo) {
            case WARNING:
                icone = android.R.drawable.ic_dialog_alert;
                break;
            case ERROR:
                icone = android.R.drawable.presence_busy;
                break;
            case SUCCESS:
                icone = android.R.drawable.presence_online;
                break;
            default:
                icone = android.R.drawable.ic_dialog_info;
        }

        new AlertDialog.Builder(contexto)
                .setTitle(titulo)
                .setMessage(msg)
                .setIcon(icone)
                .setPositiveButton("OK", listener)
                .show();
    }

    /**
     * Asks msg under titulo; only the sim button runs listener.
     */
    public static void Confirm(Context contexto, String msg, String titulo, String sim, String nao, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(contexto)
                .setTitle(titulo)
                .setMessage(msg)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(sim, listener)
                .setNegativeButton(nao, null)
                .show();
    }

    /**
     * A CNPJ is 14 digits, not all the same, whose last two are its check digits.
     */
    public static boolean isCNPJ(String cnpj) {
        if (cnpj == null || !cnpj.matches("\\d{14}") || cnpj.matches("(\\d)\\1{13}")) {
            return false;
        }
        return digitoCNPJ(cnpj, 12) == cnpj.charAt(12) - '0' && digitoCNPJ(cnpj, 13) == cnpj.charAt(13) - '0';
    }

    /**
     * The check digit of the first n digits: weights 2 to 9 from the right, repeating.
     */
    private static int digitoCNPJ(String cnpj, int n) {
        int soma = 0;
        int peso = 2;
        for (int i = n - 1; i >= 0; i--) {
            soma += (cnpj.charAt(i) - '0') * peso;
            peso = peso == 9 ? 2 : peso + 1;
        }
        int resto = soma % 11;
        return resto < 2 ? 0 : 11 - resto;
    }

    public static void hideKeyboard(Context contexto, View view) {
        InputMethodManager imm = (InputMethodManager) contexto.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
