/*
 * Corrects errors in a codeword array over the PDF417 Galois field in place, and returns how many
 * codewords it changed. decode computes syndromes, then runEuclideanAlgorithm turns them into an
 * error locator (sigma) and an error evaluator (omega). findErrorLocations finds the locator's
 * roots by trying the nonzero field elements, and findErrorMagnitudes gives the value to subtract
 * at each location. Inconsistencies are reported as ChecksumException; one thrown inside the
 * correction loop can leave earlier positions already changed.
 */
package unnamed;

import com.google.zxing.ChecksumException;

public final class ReedSolomonDecoder {
    private final GaloisField field = GaloisField.PDF417_FIELD;

    public int decode(int[] received, int numECCodewords, int[] erasures) throws ChecksumException {
        int i;
        // received is read with index 0 as the highest power, which is why a location with
        // exponent k maps to index received.length - 1 - k below.
        ModulusPoly poly = new ModulusPoly(this.field, received);
        int[] s = new int[numECCodewords];
        boolean error = false;
        // Syndromes are the received polynomial evaluated at exp(numECCodewords) down to exp(1),
        // stored from index 0 upward. If all of them are zero, the method returns 0 and changes
        // nothing.
        for (i = numECCodewords; i > 0; i--) {
            int eval = poly.evaluateAt(this.field.exp(i));
            s[numECCodewords - i] = eval;
            if (eval != 0) {
                error = true;
            }
        }
        if (!error) {
            return 0;
        }
        ModulusPoly knownErrors = this.field.getOne();
        if (erasures != null) {
            for (int erasure : erasures) {
                int b = this.field.exp((received.length - 1) - erasure);
                knownErrors = knownErrors.multiply(new ModulusPoly(this.field, new int[]{this.field.subtract(0, b), 1}));
            }
        }
        ModulusPoly syndrome = new ModulusPoly(this.field, s);
        // Runs the division on x^numECCodewords and the syndrome polynomial, passing
        // numECCodewords as the stopping bound.
        ModulusPoly[] sigmaOmega = runEuclideanAlgorithm(this.field.monomial(numECCodewords, 1), syndrome, numECCodewords);
        ModulusPoly sigma = sigmaOmega[0];
        ModulusPoly omega = sigmaOmega[1];
        int[] errorLocations = findErrorLocations(sigma);
        int[] errorMagnitudes = findErrorMagnitudes(omega, sigma, errorLocations);
        for (i = 0; i < errorLocations.length; i++) {
            // Turns a location back into an index: location exp(3) gives log 3 and index
            // received.length - 4. A log beyond the array gives a negative index, which is
            // rejected as a checksum failure.
            int position = (received.length - 1) - this.field.log(errorLocations[i]);
            if (position < 0) {
                throw ChecksumException.getChecksumInstance();
            }
            // The correction subtracts the magnitude with the field's subtract rather than plain
            // integer subtraction.
            received[position] = this.field.subtract(received[position], errorMagnitudes[i]);
        }
        // The count of corrected codewords equals the number of roots found, which is the
        // locator's degree.
        return errorLocations.length;
    }

    /**
     * R is the number of error-correction codewords. The loop keeps dividing until the remainder's
     * degree drops below R / 2; for example, R = 4 stops below degree 2, matching the bound of R /
     * 2 correctable errors.
     */
    private ModulusPoly[] runEuclideanAlgorithm(ModulusPoly a, ModulusPoly b, int R) throws ChecksumException {
        // Orders the pair so that a has the larger degree before dividing.
        if (a.getDegree() < b.getDegree()) {
            ModulusPoly temp = a;
            a = b;
            b = temp;
        }
        ModulusPoly rLast = a;
        ModulusPoly rLast2 = b;
        ModulusPoly tLast = this.field.getZero();
        ModulusPoly t = this.field.getOne();
        while (rLast2.getDegree() >= R / 2) {
            ModulusPoly rLastLast = rLast;
            ModulusPoly tLastLast = tLast;
            rLast = rLast2;
            tLast = t;
            // A zero divisor means the division cannot continue, so the codeword is reported as
            // uncorrectable.
            if (rLast.isZero()) {
                throw ChecksumException.getChecksumInstance();
            }
            rLast2 = rLastLast;
            ModulusPoly q = this.field.getZero();
            int denominatorLeadingTerm = rLast.getCoefficient(rLast.getDegree());
            int dltInverse = this.field.inverse(denominatorLeadingTerm);
            // Long division: each pass cancels the leading term of the dividend and adds scale *
            // x^degreeDiff to the quotient q.
            while (rLast2.getDegree() >= rLast.getDegree() && !rLast2.isZero()) {
                int degreeDiff = rLast2.getDegree() - rLast.getDegree();
                int scale = this.field.multiply(rLast2.getCoefficient(rLast2.getDegree()), dltInverse);
                q = q.add(this.field.monomial(degreeDiff, scale));
                rLast2 = rLast2.subtract(rLast.multiplyByMonomial(degreeDiff, scale));
            }
            // t is updated as -(q * tLast - tLastLast), the cofactor sequence of the extended
            // Euclidean algorithm, and its final value is the error locator before scaling.
            t = q.multiply(tLast).subtract(tLastLast).negate();
        }
        int sigmaTildeAtZero = t.getCoefficient(0);
        // The locator's constant term must be nonzero. Dividing both results by it gives sigma(0)
        // = 1, with omega scaled to match.
        if (sigmaTildeAtZero == 0) {
            throw ChecksumException.getChecksumInstance();
        }
        int inverse = this.field.inverse(sigmaTildeAtZero);
        return new ModulusPoly[]{t.multiply(inverse), rLast2.multiply(inverse)};
    }

    private int[] findErrorLocations(ModulusPoly errorLocator) throws ChecksumException {
        // A locator of degree d must have exactly d roots among the nonzero field elements;
        // finding fewer means the errors cannot be corrected.
        int numErrors = errorLocator.getDegree();
        int[] result = new int[numErrors];
        int e = 0;
        for (int i = 1; i < this.field.getSize() && e < numErrors; i++) {
            // Each root i stands for the error location 1 / i, and the search stops as soon as d
            // roots are found.
            if (errorLocator.evaluateAt(i) == 0) {
                result[e] = this.field.inverse(i);
                e++;
            }
        }
        if (e != numErrors) {
            throw ChecksumException.getChecksumInstance();
        }
        return result;
    }

    private int[] findErrorMagnitudes(ModulusPoly errorEvaluator, ModulusPoly errorLocator, int[] errorLocations) {
        int i;
        int errorLocatorDegree = errorLocator.getDegree();
        int[] firstDegreeErrorLocatorCoefficients = new int[errorLocatorDegree];
        // Builds sigma's formal derivative: the term i * c_i x^(i-1) goes to index degree - i,
        // which keeps the highest power first, and the field multiply treats i as a field element.
        for (i = 1; i <= errorLocatorDegree; i++) {
            firstDegreeErrorLocatorCoefficients[errorLocatorDegree - i] = this.field.multiply(i, errorLocator.getCoefficient(i));
        }
        ModulusPoly formalDerivative = new ModulusPoly(this.field, firstDegreeErrorLocatorCoefficients);
        int s = errorLocations.length;
        int[] result = new int[s];
        for (i = 0; i < s; i++) {
            int xiInverse = this.field.inverse(errorLocations[i]);
            // Each magnitude is -omega(X^-1) / sigma'(X^-1) at its location X, with the division
            // done by multiplying by the field inverse.
            int numerator = this.field.subtract(0, errorEvaluator.evaluateAt(xiInverse));
            int denominator = this.field.inverse(formalDerivative.evaluateAt(xiInverse));
            result[i] = this.field.multiply(numerator, denominator);
        }
        return result;
    }
}
