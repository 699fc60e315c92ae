/**
 * The prize for a perfect quiz run: the run's lemons are paid a second time.
 */
public final class Rewards
{

    public static final void grant()
    {
        // Saved at once so the prize outlasts the game closing.
        PetActor.score += MathQuizScreen.computeScore();
        SaveManager.saveGame();
    }
}
