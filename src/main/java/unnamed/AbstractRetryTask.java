/*
 * Abstract subclass of BaseTask that declares no members, so subclasses get BaseTask's contract
 * unchanged.
 */
package unnamed;

public abstract class AbstractRetryTask extends BaseTask {
}
