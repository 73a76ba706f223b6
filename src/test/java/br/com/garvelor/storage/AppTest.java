/*
 * Checks, through TelaTest's helpers, that the launcher intent opens LiberaSistemaActivity and
 * gives the empty-CNPJ message, that PrincipalActivity builds three titled tabs each showing its
 * own layout, and that Util.isCNPJ rejects wrong length, repeated digits and wrong check digits.
 */
package br.com.garvelor.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import br.com.garvelor.storage.utils.Util;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The app builds and opens: its launcher, its main screen and the CNPJ rule of the gate.
 */
public class AppTest extends TelaTest {

    @Test
    public void launcherOpensLiberaSistema() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("br.com.garvelor.storage");
        assertEquals(LiberaSistemaActivity.class.getName(), launcher.getComponent().getClassName());

        LiberaSistemaActivity activity = Robolectric.buildActivity(LiberaSistemaActivity.class, launcher).setup().get();
        EditText cnpj = activity.findViewById(R.id.txtCnpj);
        assertNotNull(activity.getSupportActionBar());
        // The button beside the CNPJ field is reached as the second child of the field's parent;
        // tapped with the field empty, the message shows empty brackets.
        clicar(((ViewGroup) cnpj.getParent()).getChildAt(1));
        assertEquals("CNPJ informado inválido []", mensagem());
    }

    @Test
    public void principalShowsThreeTabsWithIcons() {
        abrir();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        ViewPager pager = activity.findViewById(R.id.viewPager);

        String[] titulos = {"Produtos", "Secoes", "Sincronizar"};
        int[] layouts = {R.id.listProdutos, R.id.listSecao, R.id.btnSincronizar};
        assertEquals(3, tabs.getTabCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(titulos[i], tabs.getTabAt(i).getText());
            assertNotNull(tabs.getTabAt(i).getIcon());
            // Selecting a tab must move the pager to the same index, and ocioso lets the page's
            // fragment lay out before its view is looked up.
            tabs.getTabAt(i).select();
            assertEquals(i, pager.getCurrentItem());
            ocioso();
            assertNotNull(view(i, layouts[i]));
        }
    }

    @Test
    public void isCNPJChecksLengthRepeatsAndCheckDigits() {
        // In digitoCNPJ the first 12 digits sum to 102, and 102 % 11 = 3 gives 8; all 13 digits
        // sum to 120, and 120 % 11 = 10 gives 1. So 81 passes, 82 breaks the second digit and 91
        // breaks the first.
        assertTrue(Util.isCNPJ("11222333000181"));
        assertFalse(Util.isCNPJ("11222333000182"));
        assertFalse(Util.isCNPJ("11222333000191"));
        assertFalse(Util.isCNPJ("11111111111111"));
        assertFalse(Util.isCNPJ("1122233300018"));
        assertFalse(Util.isCNPJ("123"));
    }
}
