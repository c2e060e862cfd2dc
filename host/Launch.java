import org.eclipse.core.runtime.adaptor.EclipseStarter;

/**
 * Starts the Eclipse host and exits with its application's exit code once the application ends;
 * EclipseStarter.main would keep the framework running for its console instead.
 */
public class Launch {

	public static void main(String[] args) throws Exception {
		Object result = EclipseStarter.run(args, null);
		System.exit(result instanceof Integer ? (Integer) result : 0);
	}
}
