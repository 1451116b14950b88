/**
 * Holds one bowler's name, attribute values and record counters as package-visible mutable fields
 * that other classes read and write directly. The constructor sets the name and fifteen attribute
 * values, and reset puts those same fifteen back to fixed starting values.
 */
public final class Settings {
    String name;
    int power;
    int accuracy;
    int spin;
    int control;
    int rank;
    int energy;
    int agility;
    int mood;
    int level;
    int budget;
    int skill;
    int sprite;
    int wins;
    int bonus;
    boolean boosted;
    /**
     * The five record counters are not constructor parameters, so they start at zero, and reset
     * leaves them and the name unchanged.
     */
    int bestScore;
    int gamesPlayed;
    int strikes;
    int spares;
    int splits;

    public Settings(String name, int power, int accuracy, int spin, int control, int rank, int energy, int agility,
            int mood, int level, int budget, int skill, int sprite, int wins, int bonus, boolean boosted) {
        this.name = name;
        this.power = power;
        this.accuracy = accuracy;
        this.spin = spin;
        this.control = control;
        this.rank = rank;
        this.energy = energy;
        this.agility = agility;
        this.mood = mood;
        this.level = level;
        this.budget = budget;
        this.skill = skill;
        this.sprite = sprite;
        this.wins = wins;
        this.bonus = bonus;
        this.boosted = boosted;
    }

    /**
     * Starting values are power 5, budget 8, skill 10000, wins 1, every other int 0 and boosted
     * false.
     */
    public final void reset() {
        this.power = 5;
        this.accuracy = 0;
        this.spin = 0;
        this.control = 0;
        this.rank = 0;
        this.energy = 0;
        this.agility = 0;
        this.mood = 0;
        this.level = 0;
        this.budget = 8;
        this.skill = 10000;
        this.sprite = 0;
        this.wins = 1;
        this.bonus = 0;
        this.boosted = false;
    }
}
