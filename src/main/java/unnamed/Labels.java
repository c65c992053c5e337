package unnamed;

// The labels of the MIDlet's menus. GameMIDletDRV matches several of them by their text, so each
// is spelled exactly as there.
public final class Labels {
    // the main menu, state 1: index 2 leads to the records
    public static final String[] mainMenu = { "Encubierto", "Juegos de Conducir", "Records", "Opciones", "Sobre Este Juego", "Como Jugar" };
    // state 0: item 0 goes back, item 1 ends the MIDlet
    public static final String[] quitMenu = { "Volver", "Salir" };
    // the in-game menu, state 25
    public static final String[] gameMenu = { "Continua del juego", "Opciones", "Guia Rapida", "Mostrar la Mision", "Salir del menu" };
    // state 45, when there is a game to continue
    public static final String[] continueMenu = { "Continuar con la Partida", "Partida Nueva" };
    // the driving games, state 46: the index chosen becomes gameState.drivingGame
    public static final String[] drivingGames = { "Carrera al Norte", "Cruzar la Ciudad" };
    // state 4: Giro Direccional is mode 2, Giro Real mode 1
    public static final String[] drivingModes = { "Giro Direccional", "Giro Real" };
    public static final String scoresNotSaved = "No se pudieron guardar los records.";
}
