package unnamed;

/**
 * A help-center screen that hands itself to its adapter as the {@link Navigator}.
 */
public interface HelpCenterHost extends Navigator {
}
