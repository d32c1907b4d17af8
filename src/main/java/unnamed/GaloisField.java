/*
 * Arithmetic modulo a prime through exponent and log tables built from a generator; PDF417_FIELD
 * uses 929 with generator 3. add and subtract reduce modulo the size, while multiply and inverse
 * go through the tables.
 */
package unnamed;

public final class GaloisField {

	public static final GaloisField PDF417_FIELD = new GaloisField(929, 3);

	private final int size;

	private final int[] expTable;

	private final int[] logTable;

	private final ModulusPoly zero;

	private final ModulusPoly one;

	private GaloisField(int modulus, int alpha) {
		this.size = modulus;
		this.expTable = new int[modulus];
		this.logTable = new int[modulus];
		int x = 1;
		for (int i = 0; i < modulus; i++) {
			expTable[i] = x;
			x = (x * alpha) % modulus;
		}
		// The loop stops before index modulus-1, so logTable[1] stays 0; expTable still holds that
		// last entry, which inverse reads for a = 1.
		for (int i = 0; i < modulus - 1; i++) {
			logTable[expTable[i]] = i;
		}
		// logTable[0] == 0 but this should never be used
		zero = new ModulusPoly(this, new int[] { 0 });
		one = new ModulusPoly(this, new int[] { 1 });
	}

	int add(int a, int b) {
		return (a + b) % size;
	}

	/**
	 * Returns the monomial coefficient * x^degree.
	 */
	ModulusPoly monomial(int degree, int coefficient) {
		if (degree < 0)
			throw new IllegalArgumentException();
		if (coefficient == 0)
			return zero;
		int coefficients[] = new int[degree + 1];
		coefficients[0] = coefficient;
		return new ModulusPoly(this, coefficients);
	}

	int exp(int a) {
		return expTable[a];
	}

	ModulusPoly getOne() {
		return one;
	}

	int getSize() {
		return size;
	}

	ModulusPoly getZero() {
		return zero;
	}

	int inverse(int a) {
		if (a == 0)
			throw new ArithmeticException();
		return expTable[size - logTable[a] - 1];
	}
	

	int log(int a) {
		if (a == 0)
			throw new IllegalArgumentException();
		return logTable[a];
	}

	int multiply(int a, int b) {
		if (a == 0 || b == 0)
			return 0;
		// Adds the logs modulo size-1; e.g. multiply(3, 9) = expTable[1 + 2] = 27.
		return expTable[(logTable[a] + logTable[b]) % (size - 1)];
	}

	int subtract(int a, int b) {
		// Adding size first keeps the result non-negative: subtract(2, 5) = 926.
		return (size + a - b) % size;
	}

}
