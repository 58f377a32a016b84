package unnamed;

/**
 * One row of /getchance.tbd: what a beaten enemy can drop. rates[i] is the percent chance of
 * itemIds[i]; kind 0 drops items, any other kind equipment; at most limit drops per enemy.
 */
public class EffectType {
    int id;
    int kind;
    int[] itemIds;
    int[] rates;
    int limit;
}
