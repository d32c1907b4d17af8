package unnamed;

/**
 * Marks a plain data object that is kept as Gson JSON (AlertBus in the alert route).
 */
public interface DataModel {
}
