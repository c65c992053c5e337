/*
 * Goes back with Volver from the question that stopCommand opens on the main menu, then asks again
 * and ends with Salir, after which the MIDlet is gone and its world is null.
 */
package unnamed;

import static org.junit.Assert.assertNull;

import org.junit.Test;

// Parar on the main menu opens the exit question.
public class EndTest {
    @Test
    public void stopOnTheMainMenuAsksThenGoesBackOrEnds() {
        Phone.mainMenu();
        Phone.command ( Phone.game.stopCommand );
        Phone.pick ( "Volver" );
        Phone.waitFor ( "Encubierto\nJuegos de Conducir" );
        Phone.command ( Phone.game.stopCommand );
        Phone.waitFor ( "Volver\nSalir\n" );
        Phone.pick ( "Salir" );
        Phone.waitForTheEnd();
        assertNull ( Phone.game.world );
    }
}
