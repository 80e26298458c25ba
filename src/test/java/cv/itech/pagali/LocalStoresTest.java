/*
 * Exercises both stores directly with the application context: each test saves a record, reads
 * every row back into the class's static LISTA, updates or searches by a column name, and checks
 * the error given when a required field is empty. The card store reports through a boolean from
 * save and a message in msg, while the user store returns its message from save.
 */
package cv.itech.pagali;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cv.itech.pagali.models.mcartao;
import cv.itech.pagali.models.mconfig;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The app's SQLite stores: saved cards (mconfig) and social users (mcartao). */
public class LocalStoresTest extends Harness {
    final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void savedCards() {
        // A null id makes save insert a new row.
        mconfig card = new mconfig(null, "Cartão pessoal", "4000123412349876", "05", "2030", "VISA");
        assertTrue(card.save(context));
        card.read(context);
        assertEquals(1, mconfig.LISTA.size());
        mconfig stored = mconfig.LISTA.get(0);
        // toString joins the description with the number masked down to its first four and last
        // four digits.
        assertEquals("Cartão pessoal / 4000 ** 9876", stored.toString());

        stored.mes = "07";
        stored.dCard = "Cartão da empresa";
        // Saving the read record, which now has an id, updates that row: the list still has one
        // entry, with the new month and description.
        assertTrue(stored.save(context));
        stored.read(context);
        assertEquals(1, mconfig.LISTA.size());
        assertEquals("07", mconfig.LISTA.get(0).mes);
        assertEquals("Cartão da empresa / 4000 ** 9876", mconfig.LISTA.get(0).toString());
        // find takes a value and the name of the column to match it in.
        assertTrue(stored.find(context, "4000123412349876", "nCard"));

        // After deleting by id, find no longer matches and a fresh read leaves LISTA empty.
        assertTrue(stored.delete(context, stored.id));
        assertFalse(stored.find(context, "4000123412349876", "nCard"));
        stored.read(context);
        assertEquals(0, mconfig.LISTA.size());

        mconfig unnamed = new mconfig(null, "", "4000123412349876", "05", "2030", "VISA");
        // An empty description makes save return false and leaves the reason in msg.
        assertFalse(unnamed.save(context));
        assertEquals("INTRODUZA A DESCRIÇÂO D0 CARTÃO", unnamed.msg);
    }

    @Test
    public void socialUsers() {
        mcartao user = new mcartao(null, "g-4471", "Ana Lopes", "1990-02-01", "ana@example.cv", "pt", mcartao.SOCIAL_GP);
        assertEquals("UTILIZADOR GUARDADO COM SUCESSO", user.save(context));
        user.read(context);
        assertEquals(1, mcartao.LISTA.size());
        mcartao stored = mcartao.LISTA.get(0);
        assertEquals("g-4471 Ana Lopes 1990-02-01 ana@example.cv pt GPLUS", String.join(" ",
                stored.socialID, stored.nome, stored.dataNas, stored.email, stored.lang, stored.social));
        assertTrue(user.find(context, "g-4471", "socialID"));
        assertFalse(user.find(context, "g-4472", "socialID"));

        // Each missing required field gets its own message: social id, then name, then email.
        assertEquals("SEM ID DA REDE SOCIAL", new mcartao(null, "", "Ana", "", "ana@example.cv", "pt", mcartao.SOCIAL_GP).save(context));
        assertEquals("SEM NOME", new mcartao(null, "g-1", "", "", "ana@example.cv", "pt", mcartao.SOCIAL_GP).save(context));
        assertEquals("SEM EMAIL", new mcartao(null, "g-1", "Ana", "", "", "pt", mcartao.SOCIAL_GP).save(context));
    }
}
