/*
 * Stand-in for the toolkit's GradientOptimization; commons-math3's nonlinear conjugate gradient
 * optimizer (Polak-Ribiere) does the minimization.
 */
package beldetia.marvin.modelling.linalg;

import beldetia.marvin.modelling.mm.ForceField;

import java.util.concurrent.CancellationException;

import org.apache.commons.math3.exception.TooManyEvaluationsException;
import org.apache.commons.math3.exception.TooManyIterationsException;
import org.apache.commons.math3.optim.InitialGuess;
import org.apache.commons.math3.optim.MaxEval;
import org.apache.commons.math3.optim.MaxIter;
import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;
import org.apache.commons.math3.optim.nonlinear.scalar.ObjectiveFunction;
import org.apache.commons.math3.optim.nonlinear.scalar.ObjectiveFunctionGradient;
import org.apache.commons.math3.optim.nonlinear.scalar.gradient.NonLinearConjugateGradientOptimizer;

public class GradientOptimization {

    private static final int MAX_ITERATIONS = 5000;
    private final ForceField forceField;
    private double gradientRMSLimit = 1e-4;
    private double[] best;
    private double bestValue;

    public GradientOptimization(ForceField forceField) {
        this.forceField = forceField;
    }

    public void setGradientRMSLimit(double gradientRMSLimit) {
        this.gradientRMSLimit = gradientRMSLimit;
    }

    /**
     * Minimizes the force field's function value from its current variables and leaves it at the
     * best point found.
     *
     * @return true when the gradient's RMS reached the limit; false when cancelled or out of
     * iterations
     * @throws GradientOptimizationException when the function value is not finite
     */
    public boolean run() throws GradientOptimizationException {
        best = forceField.getVariables().clone();
        bestValue = Double.POSITIVE_INFINITY;
        NonLinearConjugateGradientOptimizer optimizer = new NonLinearConjugateGradientOptimizer(
                NonLinearConjugateGradientOptimizer.Formula.POLAK_RIBIERE,
                (iteration, previous, current) -> gradientRMS(current.getPoint()) <= gradientRMSLimit);
        boolean converged;
        try {
            optimizer.optimize(new MaxEval(Integer.MAX_VALUE), new MaxIter(MAX_ITERATIONS), GoalType.MINIMIZE,
                    new InitialGuess(best.clone()), new ObjectiveFunction(this::value),
                    new ObjectiveFunctionGradient(this::gradient));
            converged = true;
        } catch (TooManyIterationsException | TooManyEvaluationsException | CancellationException ex) {
            converged = false;
        } catch (ArithmeticException ex) {
            throw new GradientOptimizationException(ex.getMessage());
        } finally {
            forceField.setVariables(best);
        }
        return converged && gradientRMS(best) <= gradientRMSLimit;
    }

    private double value(double[] x) {
        if (forceField.isCancelled()) {
            throw new CancellationException();
        }
        forceField.setVariables(x);
        double v = forceField.getFunctionValue();
        if (!Double.isFinite(v)) {
            throw new ArithmeticException("The function value is not finite: " + v);
        }
        if (v < bestValue) {
            bestValue = v;
            best = x.clone();
        }
        return v;
    }

    private double[] gradient(double[] x) {
        forceField.setVariables(x);
        return forceField.getFunctionGradient();
    }

    private double gradientRMS(double[] x) {
        double sum = 0;
        for (double g : gradient(x)) {
            sum += g * g;
        }
        return Math.sqrt(sum / x.length);
    }

    public static class GradientOptimizationException extends Exception {

        public GradientOptimizationException(String message) {
            super(message);
        }
    }
}
