package unnamed;

// The mission texts: the undercover missions first, then one for each driving game.
public final class MissionTexts {
    private static final String[] TEXTS = {
        "Mision 1: Un coche robado espera en el garaje del norte. Conduce hasta alli antes de que se acabe el tiempo.",
        "Mision 2: La banda entrega el coche en el puerto del este. Llega antes que ellos y cierra el paso.",
        "Carrera al Norte: Sube por la avenida hasta la meta del norte antes de que se acabe el tiempo.",
        "Cruzar la Ciudad: Atraviesa la ciudad hasta la meta del oeste. Cada segundo que sobre suma puntos."
    };

    public static String get ( int n ) {
        return TEXTS[n];
    }
}
