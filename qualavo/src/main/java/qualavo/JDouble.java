package qualavo;

/**
 * A double held in an object.
 */
public class JDouble {
	/**
	 * It is public and mutable, so a value can be changed through a shared reference.
	 */
	public double value;

	public JDouble(double value) {
		this.value = value;
	}
}
