package beldetia.marvin.modelling.mm.mmff94;

/**
 * Contains the energy functions implemented. New functions can be added here. 
 * New functions must be used from the components also. 
 **/
public class FFFunctions {
    
    /**
     * Cubic angle-bend coefficient, per radian. The literals -0.2 and -1/5 in corrAngleBending
     * equal half of this value, so changing it means changing those literals as well.
     */
    private final double cubicAngleFactor = -0.4;
    private final double quarticAngleFactor =-2.0;
    
    // parameters of bond stretching
    private double bondDelta;
    /**
     * These fields hold bond-stretch state from the last bondStretching call. bondStretchingDer
     * and bondStretchingSecDer read this state and ignore their own arguments, so call
     * bondStretching first with the same inputs.
     */
    private double bondDeltaSquared;
    private double bondNegTwiceDelta;
    private double bondQuarticTerm;
        
    // parameters of angle bending
    private double angleDelta;
    /**
     * The corrected angle and stretch-bend terms switch on outside 10 to 170 degrees. They also
     * need the reference angle to be below angleSecondLimit.
     */
    private double angleLowerLimit = 0.17453292519943295; // 10 degree in rad
    private double angleUpperLimit = 2.9670597283903604; // 170 degree in rad  
    private double angleSecondLimit = 2.9670597283903604; // 170 degree in rad
    /**
     * corrAngleBending and corrStretchBend both write these coefficients, and the matching Der
     * methods read them back. No other corr call may come between an energy call and its
     * derivative.
     */
    private double lowCorrCubic = 0;
	private double lowCorrQuadratic = 0;
	private double lowCorrLinear = 0;
	private double lowCorrConstant = 0;
	private double highCorrCubic = 0;
	private double highCorrQuadratic = 0;
	private double highCorrLinear = 0;
	private double highCorrConstant = 0;
	
	// parameters of stretch bending
	private double smallAngleThreshold = 0.3490658503988659; // 20 degree in rad
    /**
     * stretchBend and corrStretchBend set these fields. stretchBendEnergy is the bond-stretch
     * factor before it is multiplied by the angle term, which also makes it dE/dangle.
     */
    private double stretchDelta1;
    private double stretchDelta2;
    private double stretchBendEnergy;
    /**
     * The same array is returned by every stretchBendDer and corrStretchBendDer call, so the next
     * call overwrites the values an earlier caller holds.
     */
    private double[] stretchBendDerivs = new double[3];
	
	// parameters of Out of plane bending
    private double oopLimit = 1.3962634015954636; // 80 degree in rad
	private double oopSpare = 0;
    private double oopSpareTwo = 0;	
	private double stretchSpare = 0;
    private double stretchSpareTwo = 0; 
	/**
	 * Squared distance from oopLimit to pi/2. For the 80 degree limit this is 0.17453^2, about
	 * 0.03046 rad^2.
	 */
	private double oopRangeSquared = (Math.PI / 2. - oopLimit) * (Math.PI / 2. - oopLimit);
    /**
     * corrOutOfPlaneBending sets this above the limit, and corrOutOfPlaneBendingDer reuses it.
     */
    private double oopScaleFactor;	

    // parameters of Van der Waals interactions
    private double vdwDistance;
    private double vdwDistanceSquared;
    private double vdwDistanceFourth;
    private double vdwDistanceSixth;
    private double vdwDistanceSeventh;
	private boolean vdwInitialized;
	private double vdwRadius;
	private double vdwRadiusSquared;
	private double vdwRadiusFourth;
	private double vdwRadiusSixth;
	private double vdwRadiusSeventh;
	private double vdwRatioP;
	private double vdwRatioSquared;
	private double vdwRatioSixth;
	private double vdwSoftDistance;	
	private double vdwSoftDistanceSquared;	
	private double vdwSoftDenominator;	
	private double vdwSoftDenominatorSquared;
	private double vdwRatioSeventh;
	private double vdwFactorX;
	private double vdwRadiusRatio;
	private double vdwWellDepth;
	private final double vdwReductionFactor = 0.80;
    private final double vdwHalfFactor = 0.5;
    private double vdwDonorScale;
    private final char donorTypeCode = 'D';
    private final char acceptorTypeCode = 'A';
	/**
	 * scaledVanDerWaalsDer reads what the latest scaledVanDerWaals call on this instance stored.
	 */
	private double scaledVdwCubic;
	private double scaledVdwQuadratic;
	private double scaledVdwConstant;
	private double scaledVdwSecondDerivative;
    
    // parameters of electrostatic interactions
	private double electrEnergy;
	private double electrDistance;
	private double scaledElectrCubic;
	private double scaledElectrQuadratic;
	private double scaledElectrConstant;
	private double scaledElectrSecondDerivative;
	    
	public FFFunctions () {
	}
	
	/**************** Bond stretching ******************************************/	
	
	/**
	 * Calculates the bond stretching energy - E_s.
	 *  
	 * @param fConst The force constant
	 * @param distance Distance between the two atoms in angstrom
	 * @param refDistance The reference distance for this bond type in angstrom
	 *
	 * @return the bond stretching energy for this contribution 
	 */
	public double bondStretching (double fConst, double distance, double refDistance) {
        // bondNegTwiceDelta is cs*dr with cs = -2 per angstrom, bondQuarticTerm is (cs*dr)^2, and
        // 0.58333 is 7/12. For dr = 0.1 the bracket is 1 - 0.2 + 7/12*0.04 = 0.8233.
        bondDelta = distance - refDistance;
        bondDeltaSquared = bondDelta * bondDelta;
        bondNegTwiceDelta = -2.0 * bondDelta;
        bondQuarticTerm = bondDeltaSquared * (4.0);
        return 143.9325 * (fConst / 2) * bondDeltaSquared * (1.0 + bondNegTwiceDelta +
                	0.5833333333333334  * bondQuarticTerm); 
    }
    
	/**
	 * Calculates the derivative of the bond stretching energy.
	 *  
	 * @param fConst The force constant
	 * @param distance Distance between the two atoms in angstrom
	 * @param refDistance The reference distance for this bond type in angstrom
	 *
	 * @return the derivative of the bond stretching energy for this contribution 
	 */
    public double bondStretchingDer (double fConst, double distance, double refDistance) {
		// This is the derivative with respect to distance, built from the fields of the last
		// bondStretching call. 1.16667 is 7/6, that is 2*7/12.
		return 143.9325 * fConst * bondDelta * (1 + 1.5 * bondNegTwiceDelta +
          		1.1666666666666667  * bondQuarticTerm);
    }
            
    /**
	 * Calculates the second derivative of the bond stretching energy.
	 *  
	 * @param fConst The force constant
	 * @param distance Distance between the two atoms in angstrom
	 * @param refDistance The reference distance for this bond type in angstrom
	 *
	 * @return the second derivative of the bond stretching energy for this contribution 
	 */
	public double bondStretchingSecDer (double fConst, double distance, double refDistance) {
		// Second derivative of the same polynomial: 3 = 2*1.5 and 3.5 = 3*7/6.
		return 143.9325 * fConst * (1 + 3 * bondNegTwiceDelta +
			    3.5 * bondQuarticTerm);
	}
	/**************** Angle bending ******************************************/
		
	
	/**
	 * Calculates the angle bending energy - E_b.
	 *  
	 * @param fConst The force constant
	 * @param angle bond angle in rad
	 * @param refAngle The reference value for this bond angle in rad
	 *
	 * @return the angle bending energy for this contribution 
	 */	    
    public double angleBending (double fConst, double angle, double refAngle) {
       // angleDelta is kept for angleBendingDer and angleBendingSecDer. corrAngleBending,
       // stretchBend and corrStretchBend overwrite it too.
       angleDelta = angle - refAngle;  
    	return 143.9325 * (fConst / 2) * angleDelta * angleDelta *
    			(1.0 + cubicAngleFactor * angleDelta);
    }
    
    /**
	 * Calculates the derivative of the angle bending energy.
	 *  
	 * @param fConst The force constant
	 * @param angle Bond angle in rad
	 * @param refAngle The reference value for this bond angle in rad
	 *
	 * @return the derivative of the angle bending energy for this contribution 
	 */	
 	public double angleBendingDer (double fConst, double angle, double refAngle) {
		// Uses angleDelta from the last energy call; the arguments are not read.
		return 143.9325 * fConst * angleDelta * (1 + (3.0/2.0) * cubicAngleFactor * angleDelta);
	}
    
    /** 
	 * Calculates the second derivative of the angle bending energy.
	 *  
	 * @param fConst The force constant
	 * @param angle Bond angle in rad
	 * @param refAngle The reference value for this bond angle in rad
	 *
	 * @return the second derivative of the angle bending energy for this contribution 
	 */	
    public double angleBendingSecDer (double fConst, double angle, double refAngle) {
    	return 143.9325 * fConst * (1 + 3 * cubicAngleFactor * angleDelta);
    }
	
    /**
	 * Calculates the corrected angle bending energy near the singularities 0 and pi.
	 *  
	 * @param fConst The force constant
	 * @param angle Bond angle in rad
	 * @param refAngle The reference value for this bond angle in rad
	 *
	 * @return Energy of the corrected angle bending for this contribution 
	 */		
	public double corrAngleBending (double fConst, double angle, double refAngle) {		  		
		// Below 10 degrees or above 170 degrees the bend is replaced by another cubic in
		// angleDelta. Its value and slope equal the plain term's at the limit, so energy and
		// gradient stay continuous. With refAngle at or above angleSecondLimit, plain angleBending
		// is used even beyond the limits.
		angleDelta = angle - refAngle;  
		if (angle < angleLowerLimit && refAngle < angleSecondLimit) {
			lowCorrCubic = fConst / (angleLowerLimit * angleLowerLimit) 
									* (refAngle/3.0
											+ cubicAngleFactor * (angleLowerLimit - refAngle) * refAngle
									 		+ (-0.2) * (angleLowerLimit - refAngle) * (angleLowerLimit - refAngle));
			lowCorrQuadratic = fConst / 2.0 + (3./2.0) * cubicAngleFactor * fConst * (angleLowerLimit - refAngle) - 3 * lowCorrCubic * (angleLowerLimit - refAngle);
			lowCorrLinear = (3 * lowCorrCubic - (3./2.0) * cubicAngleFactor * fConst) * (angleLowerLimit - refAngle) * (angleLowerLimit - refAngle);
			lowCorrConstant = ((-1.0/5.0) * fConst - lowCorrCubic) * (angleLowerLimit - refAngle) * 
										(angleLowerLimit - refAngle) * (angleLowerLimit - refAngle);
			return 143.9325 * (lowCorrCubic * angleDelta * angleDelta * angleDelta + lowCorrQuadratic * angleDelta * angleDelta +
					lowCorrLinear * angleDelta + lowCorrConstant);
		}

		else if (angle > angleUpperLimit && refAngle < angleSecondLimit) {
			// Mirror of the low branch, using the 10 degree gap between angleUpperLimit and pi.
			highCorrCubic = fConst / ((Math.PI - angleUpperLimit) * (Math.PI - angleUpperLimit))
												* (-(Math.PI - refAngle)/3.0 - cubicAngleFactor 
													* (angleUpperLimit - refAngle) * (Math.PI - refAngle)
													+ (-0.2) * (angleUpperLimit - refAngle) * (angleUpperLimit - refAngle));
			highCorrQuadratic = fConst / 2.0 + (3./2.0) * cubicAngleFactor * fConst * (angleUpperLimit - refAngle) - 3 * highCorrCubic * (angleUpperLimit - refAngle);
			highCorrLinear = (3 * highCorrCubic - (3./2.0) * cubicAngleFactor * fConst) * (angleUpperLimit - refAngle) * (angleUpperLimit - refAngle);
			highCorrConstant = ((-1.0/5.0) * fConst - highCorrCubic) * (angleUpperLimit - refAngle) * 
									(angleUpperLimit - refAngle) * (angleUpperLimit - refAngle);
			return 143.9325 * (highCorrCubic * angleDelta * angleDelta * angleDelta + highCorrQuadratic * angleDelta * angleDelta +
					highCorrLinear * angleDelta + highCorrConstant);
		}
		return angleBending (fConst,angle,refAngle);
	}
	
	
	/**
	 * Calculates the derivative of the corrected angle bending energy 
	 * near the singularities 0 and pi.
	 *  
	 * @param fConst The force constant
	 * @param angle Bond angle in rad
	 * @param refAngle The reference value for this bond angle in rad
	 *
	 * @return Energy of the derivative of the corrected angle bending for this contribution 
	 */
	public double corrAngleBendingDer (double fConst, double angle, double refAngle) {
		// These conditions must stay identical to corrAngleBending's; the literal equals
		// angleSecondLimit. The corrected branches use the coefficients from the last
		// corrAngleBending call, and fConst is not read there.
		if (angle < angleLowerLimit && refAngle < (2.9670597283903604))
			return 143.9325 * (3 * lowCorrCubic * angleDelta *
					angleDelta + 2 * lowCorrQuadratic * angleDelta + lowCorrLinear);
		else if (angle > angleUpperLimit && refAngle < angleSecondLimit)
			return 143.9325 * (3 * highCorrCubic * angleDelta *
					angleDelta + 2 * highCorrQuadratic * angleDelta + highCorrLinear);
		return angleBendingDer(fConst, angle, refAngle);
	}
	
	
	    
    /**
	 * Linear angle bending energy.
	 *  
	 * @param fConst The force constant
	 * @param cosAngle Cosine of the angle
	 *
	 * @return Energy of the linear angle bending for this contribution 
	 */	
    public double angleBendingLinear (double fConst, double cosAngle) {
    	// The energy is linear in the cosine and is zero at cos = -1, a straight 180 degree angle.
    	return 143.9325 * fConst * (1.0 + cosAngle);
    }
    
    /**
	 * Derivative of the linear angle bending energy.
	 *  
	 * @param fConst The force constant
	 * @param cosAngle Cosine of the angle
	 *
	 * @return Energy of the linear angle bending derivative for this contribution 
	 */	
    public double angleBendingLinearDer (double fConst, double cosAngle) {
    	// This derivative is taken with respect to the cosine, not the angle, which is why it is
    	// constant and the second derivative is 0.
    	return 143.9325 * fConst;
    }
    
    /**
	 * Second derivative of the linear angle bending energy.
	 *  
	 * @return The linear angle bending second derivative for this contribution 
	 */	
    public double angleBendingLinearSecDer () {
    	return 0;
    }
            
   	/**************** Stretch Bend ******************************************/
    
	/**
	 * Calculates the energy of stretch bending.
	 *  
	 * @param stretchBendConstantIJ Stretch-bend constant for angle i-j-k in md/A*rad
	 * @param stretchBendConstantKJ Stretch-bend constant for angle k-j-l in md/A*rad
	 * @param lengthIJ Length of bond (i,j) in A
	 * @param refLengthIJ Reference length of bond (i,j) in A
	 * @param lengthKJ Length of bond (k,j) in A
	 * @param refLengthKJ Reference length of bond (k,j) in A
	 * @param angle Angle i-j-k in rad
	 * @param refAngle Reference value of angle i-j-k in rad
	 *
	 * @return Stretch Bend energy
	 */	
    public double stretchBend (double stretchBendConstantIJ, double stretchBendConstantKJ, double lengthIJ,
    					double refLengthIJ, double lengthKJ, double refLengthKJ, double angle, double refAngle) {
		stretchDelta1 = lengthIJ - refLengthIJ;
		stretchDelta2 = lengthKJ - refLengthKJ;
        angleDelta = angle - refAngle;

		// E = 143.9325*(kIJ*dr1 + kKJ*dr2)*dtheta. For kIJ = 0.3, dr1 = 0.1, dr2 = 0 and dtheta =
		// 10 degrees this gives 4.318*0.1745, about 0.754.
		stretchBendEnergy = 143.9325 * (stretchBendConstantIJ * stretchDelta1 + stretchBendConstantKJ * stretchDelta2);   
		return stretchBendEnergy * angleDelta;
	}

	/** 
	 * Calculates the derivative of stretch bending.
	 *  
	 * @param stretchBendConstantIJ Stretch-bend constant for angle i-j-k in md/A*rad
	 * @param stretchBendConstantKJ Stretch-bend constant for angle k-j-l in md/A*rad
	 * @param lengthIJ Length of bond (i,j) in A
	 * @param refLengthIJ Reference length of bond (i,j) in A
	 * @param lengthKJ Length of bond (k,j) in A
	 * @param refLengthKJ Reference length of bond (k,j) in A
	 * @param angle Angle i-j-k in rad
	 * @param refAngle Reference value of angle i-j-k in rad
	 *
	 * @return Derivatives of stretch bending energy with respect to the 
	 * two distances and the angle
	 */	
    public double[] stretchBendDer (double stretchBendConstantIJ, double stretchBendConstantKJ, double lengthIJ,
			double refLengthIJ, double lengthKJ, double refLengthKJ, double angle, double refAngle) {
    	// [0] is dE/dlengthIJ, [1] is dE/dlengthKJ and [2] is dE/dangle. All three come from the
    	// last stretchBend call, and the arguments are not read.
    	stretchBendDerivs[0] = 143.9325 * stretchBendConstantIJ * angleDelta;
        stretchBendDerivs[1] = 143.9325 * stretchBendConstantKJ * angleDelta;
 		stretchBendDerivs[2] = stretchBendEnergy;
        return stretchBendDerivs;
	}

	   //TODO Ellenorizni
	/**
	 * Calculates the energy of Stretch Bending for small angles.
	 *  
	 * @param stretchBendConstantIJ Stretch-bend constant for angle i-j-k in md/A*rad
	 * @param stretchBendConstantKJ Stretch-bend constant for angle k-j-l in md/A*rad
	 * @param lengthIJ Length of bond (i,j) in A
	 * @param refLengthIJ Reference length of bond (i,j) in A
	 * @param lengthKJ Length of bond (k,j) in A
	 * @param refLengthKJ Reference length of bond (k,j) in A
	 * @param angle Angle i-j-k in rad
	 * @param refAngle Reference value of angle i-j-k in rad
	 *
	 * @return Corrected Stretch Bend energy
	 */
	public double corrStretchBend (double stretchBendConstantIJ, double stretchBendConstantKJ, double lengthIJ,
    		double refLengthIJ, double lengthKJ, double refLengthKJ, double angle, double refAngle) {
		stretchDelta1 = lengthIJ - refLengthIJ;
		stretchDelta2 = lengthKJ - refLengthKJ;
        angleDelta = angle - refAngle;
		stretchBendEnergy = 143.9325 * (stretchBendConstantIJ * stretchDelta1 + 
				stretchBendConstantKJ * stretchDelta2);
		// Below the limit dtheta is replaced by g = a*angle^3 + b*angle^2 + e. g equals angle -
		// refAngle with slope 1 at the limit and has zero slope at angle 0.
		if (angle < angleLowerLimit) {
			lowCorrCubic = -1.0 / (3. * angleLowerLimit * angleLowerLimit);
			lowCorrQuadratic = 1.0 / angleLowerLimit;
			lowCorrConstant = angleLowerLimit - refAngle - 2.0 * (angleLowerLimit) / 3.0;
			return stretchBendEnergy * (lowCorrCubic * angle * angle * angle + 
					lowCorrQuadratic * angle * angle + lowCorrConstant);
		}
		else if (angle > angleUpperLimit) {
			// Above the limit g equals angle - refAngle with slope 1 at angleUpperLimit and has
			// zero slope at pi.
			highCorrCubic = -1.0 / (3 * (angleUpperLimit - Math.PI) * (angleUpperLimit - Math.PI));
			highCorrQuadratic = -3 * highCorrCubic * angleUpperLimit;
			highCorrLinear = -3 * highCorrCubic * Math.PI * Math.PI + 6 * 
							highCorrCubic * Math.PI * angleUpperLimit;
			highCorrConstant = angleUpperLimit - refAngle + 2 * 
							highCorrCubic * Math.pow(angleUpperLimit, 3) + 
							3 * highCorrCubic * Math.PI * Math.PI * angleUpperLimit - 
							6 * highCorrCubic * Math.PI * angleUpperLimit * angleUpperLimit;
			return stretchBendEnergy * (highCorrCubic * angle * angle * angle + 
					highCorrQuadratic * angle * angle + highCorrLinear * angle + highCorrConstant);
		}
		// stretchBend recomputes the same deltas and stretchBendEnergy, so the plain derivative
		// stays consistent.
		return stretchBend(stretchBendConstantIJ,stretchBendConstantKJ, lengthIJ, refLengthIJ,
				lengthKJ, refLengthKJ, angle, refAngle);
	}
	//TODO Ellenorizni
	/**
	 * Calculates the Derivative of Stretch Bending for small angles.
	 *  
	 * @param stretchBendConstantIJ Stretch-bend constant for angle i-j-k in md/A*rad
	 * @param stretchBendConstantKJ Stretch-bend constant for angle k-j-l in md/A*rad
	 * @param lengthIJ Length of bond (i,j) in A
	 * @param refLengthIJ Reference length of bond (i,j) in A
	 * @param lengthKJ Length of bond (k,j) in A
	 * @param refLengthKJ Reference length of bond (k,j) in A
	 * @param angle Angle i-j-k in rad
	 * @param refAngle Reference value of angle i-j-k in rad
	 *
	 * @return Derivative of Corrected Stretch Bend 
	 */
	public double[] corrStretchBendDer (double stretchBendConstantIJ, double stretchBendConstantKJ, double lengthIJ,
			double refLengthIJ, double lengthKJ, double refLengthKJ, double angle, double refAngle) {
		// Must follow corrStretchBend with the same angle. The low polynomial has no linear term,
		// so any leftover lowCorrLinear is not read.
		if (angle < angleLowerLimit) {
			stretchBendDerivs[0] = 143.9325 * stretchBendConstantIJ * (lowCorrCubic * angle * angle * angle + 
					lowCorrQuadratic * angle * angle + lowCorrConstant);
			stretchBendDerivs[1] = 143.9325 * stretchBendConstantKJ * (lowCorrCubic * angle * angle * angle + 
					lowCorrQuadratic * angle * angle + lowCorrConstant);
			// Derivative of g with respect to the angle, times the stretch factor.
			stretchBendDerivs[2] = stretchBendEnergy * (3 * lowCorrCubic * angle * angle + 2 * lowCorrQuadratic * angle);
			return stretchBendDerivs;
		}
		else if(angle > angleUpperLimit) {
			stretchBendDerivs[0] = 143.9325 * stretchBendConstantIJ * (highCorrCubic * angle * angle * angle + 
					highCorrQuadratic * angle * angle+ highCorrLinear * angle + highCorrConstant);
			stretchBendDerivs[1] = 143.9325 * stretchBendConstantKJ * (highCorrCubic * angle * angle * angle + 
					highCorrQuadratic * angle * angle+ highCorrLinear * angle + highCorrConstant);	
			stretchBendDerivs[2] = stretchBendEnergy * (3 * highCorrCubic * angle * angle + 
					2 * highCorrQuadratic * angle + highCorrLinear);	
			return stretchBendDerivs;
		}
		return stretchBendDer(stretchBendConstantIJ, stretchBendConstantKJ, lengthIJ, refLengthIJ, lengthKJ, refLengthKJ,
				angle, refAngle);
	}
    
    
    /**************** Out of plane bending ***********************************/

		
	/**
	 * Returns the energy of the Out of plane bending.
	 *  
	 * @param fConst Out of plane force constant in md*A/rad^2
	 * @param angle The angle between the bond i-l and the plane (i,j,k) in rad
	 *
	 * @return the energy of the out of plane bending for this contribution
	 */	
    public double outOfPlaneBending(double fConst, double angle) {
    	return 143.9325 * (fConst / 2) * angle * angle;
    }
        
	/**
	 * Returns the derivative of the energy of the Out of plane bending.
	 *  
	 * @param fConst Out of plane force constant in md*A/rad^2
	 * @param angle The angle between the bond i-l and the plane (i,j,k) in rad
	 *
	 * @return the derivative of the energy of the out of plane bending for this contribution
	 */	
    public double outOfPlaneBendingDer(double fConst, double angle) {
    	return 143.9325 * fConst * angle;    	
    }
        
   	/** 
	 * Returns the second derivative of the energy of the Out of plane bending.
	 *  
	 * @param fConst Out of plane force constant in md*A/rad^2
	 * @param angle The angle between the bond i-l and the plane (i,j,k) in rad
	 *
	 * @return the second derivative of the energy of the out of plane bending for this contribution
	 */	
    public double outOfPlaneBendingSecDer(double fConst, double angle) {
    	return 143.9325 * fConst;
    }
    
   	/** 
	 * Returns the corrected energy of the Out of plane bending near pi/2 angles.
	 *  
	 * @param fConst Out of plane corrected force constant in md*A/rad^2
	 * @param angle The angle between the bond i-l and the plane (i,j,k) in rad
	 *
	 * @return the corrected energy of the out of plane bending for this contribution
	 */	
    public double corrOutOfPlaneBending(double fConst, double angle) {	
    	// Above 80 degrees the harmonic term becomes a cubic. Its value and slope equal the
    	// harmonic term's at oopLimit, and its slope is zero at pi/2.
    	if (angle > oopLimit) {
    		// (pi/2)/oopRangeSquared is about 51.57 for the 80 degree limit.
    		oopScaleFactor = 143.9325 * fConst * (Math.PI / 2.) / oopRangeSquared;
    		return oopScaleFactor * (-(1./3.) * angle * angle * angle + 
    								(0.5 * oopRangeSquared   / (Math.PI / 2.) + oopLimit)  * angle * angle - 
    								oopLimit * oopLimit * angle + (1./3.) * oopLimit * oopLimit * oopLimit);
    	}
		return outOfPlaneBending(fConst, angle);
    }
    
   	/** 
	 * Returns the energy of the derivative of the corrected Out of plane bending near pi/2 angles.
	 *  
	 * @param fConst Out of plane corrected force constant in md*A/rad^2
	 * @param angle The angle between the bond i-l and the plane (i,j,k) in rad
	 *
	 * @return the energy of the derivative of the corrected out of plane bending for this contribution
	 */	
    public double corrOutOfPlaneBendingDer(double fConst, double angle) {
    	if(angle > oopLimit) {
    		// Reads oopScaleFactor from the last corrOutOfPlaneBending call, so call that first
    		// with the same fConst.
    		return oopScaleFactor * (- angle * angle + (oopRangeSquared / (Math.PI / 2.) + 2. * oopLimit) * angle - oopLimit * oopLimit);
    	}
		return outOfPlaneBendingDer(fConst, angle);
    }

			/**************** Torsions ******************************************/
    
	/**
	 * Calculates the torsion energy.
	 *  
	 * @param Va Torsion constant V1
	 * @param Vb Torsion constant V2
	 * @param Vc Torsion constant V3
	 * @param angle Value of the torsion angle in rad
	 *
	 * @return just the torsion energy for this contribution =
     * 				0.5*(V1*(1+cos(angle))+V2*(1-cos(2*angle))+V3*(1+cos(3*angle)))
	 */	
    public double torsion(double Va, double Vb, double Vc, double angle) {
        // Unlike the other terms, no 143.9325 factor is applied. At angle 0 the energy is Va + Vc;
        // at angle pi it is 0.
        return 0.5*(Va*(1+Math.cos(angle))+Vb*(1-Math.cos(2*angle))+Vc*(1+Math.cos(3*angle)));
    }
    
    /**
	 * Calculates the torsion energy.
	 *  
	 * @param Va Torsion constant V1
	 * @param Vb Torsion constant V2
	 * @param Vc Torsion constant V3
	 * @param angle Value of the torsion angle in rad
	 *
	 * @return just the derivative of the torsion energy for this contribution =
     * 				0.5*(-Va*sin(angle)+2*Vb*sin(2*angle)-3*Vc*sin(3*angle))
	 */	
    public double torsionDer(double Va, double Vb, double Vc, double angle) {
        return 0.5*(-Va*Math.sin(angle)+2*Vb*Math.sin(2*angle)-3*Vc*Math.sin(3*angle));
    }
    
    /**
	 * Calculates the torsion energy.
	 *  
	 * @param Va Torsion constant V1
	 * @param Vb Torsion constant V2
	 * @param Vc Torsion constant V3
	 * @param angle Value of the torsion angle in rad
	 *
	 * @return just the 2nd derivative of the torsion energy for this contribution =
     * 				0.5*(-Va*cos(angle)+4*Vb*cos(2*angle)-9*Vc*cos(3*angle))
	 */	
    public double torsionSecDer(double Va, double Vb, double Vc, double angle) {
        return 0.5*(-Va*Math.cos(angle)+4*Vb*Math.cos(2*angle)-9*Vc*Math.cos(3*angle));
    }

    
	/************** Van der Waals **********************************************/	    
    
	/**
	 * Initializes the vdW parameters.
	 *  
	 * @param distance Distance between the two interacting atoms I and J in A
	 * @param isSecond1 0 if the atom is the first atom (I) and 1 otherwise
	 * @param A1 R_0 parameter of the first atom without any scaling
	 * @param type1 MMFF94 type of the first atom
	 * @param isSecond2 0 if the atom is the first atom (I) and 1 otherwise
	 * @param A2 R_0 parameter of the second atom without any scaling
	 * @param type2 MMFF94 type of the second atom
	 * @param atomicPolI Polarizability parameter of the atom I
	 * @param atomicPolJ Polarizability parameter of the atom J 
	 * @param effectiveN_I Effective N of the atom I
	 * @param effectiveN_J Effective N of the atom J
	 */
	public void initVanDerWaals(double distance, double isSecond1, double A1, char type1,
			double isSecond2, double A2, char type2, 
			double atomicPolI, double atomicPolJ, double effectiveN_I, double effectiveN_J) {
		// Call this before vanDerWaals, vanDerWaalsDer, vanDerWaalsSecDer or scaledVanDerWaals,
		// which only read the powers cached here.
		vdwInitialized = false;
		vdwDistance = distance;
		vdwDistanceSquared = vdwDistance * vdwDistance;
		vdwDistanceFourth = vdwDistanceSquared * vdwDistanceSquared;
		vdwDistanceSixth = vdwDistanceFourth * vdwDistanceSquared;
		vdwDistanceSeventh = vdwDistanceSixth * vdwDistance;
		// The 0.2 widening is dropped when either atom has type 'D'.
		vdwDonorScale = 0.2;
		if (type1 == donorTypeCode || type2 == donorTypeCode)
			vdwDonorScale = 0;
		vdwRadiusRatio = (atomicPolI - atomicPolJ) / (atomicPolI + atomicPolJ);
		// With equal atomicPolI and atomicPolJ the ratio is 0, the exp term is 1, and the radius
		// is just their mean.
		vdwRadius = 0.5 * (atomicPolI + atomicPolJ) * (1.0 + vdwDonorScale * (1.0 - Math.exp(-12 * vdwRadiusRatio * vdwRadiusRatio)));
		vdwRadiusSquared = vdwRadius * vdwRadius;
		vdwRadiusFourth = vdwRadiusSquared * vdwRadiusSquared;
		vdwRadiusSixth = vdwRadiusFourth * vdwRadiusSquared;
		vdwRadiusSeventh = vdwRadiusSixth * vdwRadius;
		// The well depth uses radius^6 before the donor-acceptor reduction below. Moving that
		// reduction above this line would change the depth.
		vdwWellDepth = 181.16 * A1 * A2 * isSecond1 * isSecond2 / (effectiveN_I + effectiveN_J) * (1. / vdwRadiusSixth);
		// For a donor-acceptor pair in either order, the radius is multiplied by 0.8 and the depth
		// by 0.5, and the radius powers are recomputed.
		if ((type1 == donorTypeCode && type2 == acceptorTypeCode) ||
				(type1 == acceptorTypeCode && type2 == donorTypeCode)) {
			vdwRadius = vdwReductionFactor * vdwRadius;
			vdwWellDepth = vdwHalfFactor * vdwWellDepth;
			vdwRadiusSquared = vdwRadius * vdwRadius;
			vdwRadiusFourth = vdwRadiusSquared * vdwRadiusSquared;
			vdwRadiusSixth = vdwRadiusFourth * vdwRadiusSquared;
			vdwRadiusSeventh = vdwRadiusSixth * vdwRadius;
		}
		// Buffered 14-7 pieces: ratio = 1.07R/(r + 0.07R) and X = 1.12R^7/(r^7 + 0.12R^7). At r =
		// R both equal 1.
		vdwSoftDistance = vdwDistance + vdwRadius * 0.07;
		vdwSoftDistanceSquared = vdwSoftDistance * vdwSoftDistance;
		vdwRatioP = 1.07 * vdwRadius / vdwSoftDistance;
		vdwRatioSquared = vdwRatioP * vdwRatioP;
		vdwRatioSixth = vdwRatioSquared * vdwRatioSquared * vdwRatioSquared;
		vdwSoftDenominator = vdwDistanceSeventh + vdwRadiusSeventh * 0.12;
		vdwSoftDenominatorSquared = vdwSoftDenominator * vdwSoftDenominator;
		vdwRatioSeventh = vdwRatioSixth * vdwRatioP;
		vdwFactorX = 1.12 * vdwRadiusSeventh / vdwSoftDenominator;
	}
	
	
	/**
	 * Returns the energy of the Van der Waals interaction.
	 *
	 * @return the van der Waals energy for this contribution
	 */
	public double vanDerWaals() {
		// Energy = depth*ratio^7*(X - 2). At r = R this is -vdwWellDepth.
		return vdwWellDepth * vdwRatioSeventh * (vdwFactorX - 2.);
	}

    /**
	 * Returns the energy of the derivative of the Van der Waals interaction.
	 *
	 * @return the derivative of van der Waals energy for this contribution
	 */
    public double vanDerWaalsDer() {
         // This is dE/dr with the sign reversed.
         return vdwWellDepth * 7 * (vdwRatioSeventh / vdwSoftDistance * (vdwFactorX - 2.) +
		        vdwFactorX / vdwSoftDenominator * vdwDistanceSixth * vdwRatioSeventh);
    }
    
    /**
	 * Returns the energy of the 2nd derivative of the Van der Waals interaction.
	 *
	 * @return the 2nd derivative of van der Waals energy for this contribution
	 */
    public double vanDerWaalsSecDer() {
    	return vdwWellDepth * 7 * (8 * (vdwRatioSeventh / vdwSoftDistanceSquared) * (vdwFactorX - 2) +
    				7 * (vdwRatioSeventh / vdwSoftDistance) * (vdwFactorX / vdwSoftDenominator) * 
    				vdwDistanceSixth + 14 * (vdwFactorX / vdwSoftDenominatorSquared) * vdwDistanceSixth *
    				vdwDistanceSixth * vdwRatioSeventh - 6 * vdwDistanceFourth * vdwDistance * 
    				(vdwFactorX / vdwSoftDenominator) * vdwRatioSeventh + 
    				7 * (vdwRatioSeventh / vdwSoftDistance) * (vdwFactorX / vdwSoftDenominator) * 
    				vdwDistanceSixth);
    }
    
     /**
	 * Returns the energy of a scaled Van der Waals interaction.
	 *
	 * @param distance The distance between the interacting particles
	 *
	 * @return the scaled van der Waals energy for this contribution
	 */
	public double scaledVanDerWaals(double distance) {
		// P(r) = a*r^3 + b*r^2 + c, with no linear term. At the distance given to initVanDerWaals,
		// P equals vanDerWaals(), P' equals vanDerWaalsDer() and P'' equals vanDerWaalsSecDer().
		// The argument is only where P is evaluated.
		scaledVdwSecondDerivative = vanDerWaalsSecDer();
		scaledVdwCubic = (vdwDistance * scaledVdwSecondDerivative - vanDerWaalsDer()) / (3.0 * vdwDistance * vdwDistance);
		scaledVdwQuadratic = scaledVdwSecondDerivative / 2.0 - 3.0 * scaledVdwCubic * vdwDistance;
		scaledVdwConstant = vanDerWaals() - vdwDistance * vdwDistance * scaledVdwSecondDerivative / 2.0 + 2.0 * scaledVdwCubic * vdwDistance * vdwDistance * vdwDistance;
		return (scaledVdwCubic * distance * distance * distance + scaledVdwQuadratic * distance * distance + scaledVdwConstant);
	}
	
	/**
	 * Returns the derivative of a scaled Van der Waals interaction. This method must be called only after calling the method
	 * ``scaledVanDerWaals(double distance)''.
	 *
	 * @param distance The distance between the interacting particles.
	 *
	 * @return the scaled van der Waals energy derivative for this contribution. 
	 */

	public double scaledVanDerWaalsDer(double distance) {
		// Returns -P'(distance) from the coefficients of the last scaledVanDerWaals call.
		return -(3.0 * scaledVdwCubic * distance * distance + 2.0 * scaledVdwQuadratic * distance);
	}

    
    /**
	 * Calculates the Van der Waals energy.
	 * 
	 * @param distance Distance between the two interacting atoms I and J in A
	 * @param isSecond1 0 if the atom is the first atom (I) and 1 otherwise
	 * @param A1 R_0 parameter of the first atom without any scaling
	 * @param isSecond2 0 if the atom is the first atom (I) and 1 otherwise
	 * @param A2 R_0 parameter of the second atom without any scaling
	 * @param type1 MMFF94 type of the first atom
	 * @param type2 MMFF94 type of the second atom
	 * @param atomicPolI Polarizability parameter of the atom I
	 * @param atomicPolJ Polarizability parameter of the atom J 
	 * @param effectiveN_I Effective N of the atom I
	 * @param effectiveN_J Effective N of the atom J
	 *
	 * @return the Van der Waals energy for this contribution
	 */
	@Deprecated
	public double vanDerWaals(double distance, double isSecond1, double A1, double isSecond2, double A2,
			char type1, double atomicPolI, double effectiveN_I,
			double atomicPolJ, double effectiveN_J,
			char type2, double radiusI, double radiusJ, double weightI, double weightJ) {
		long time = System.currentTimeMillis();
		double vdwR = vdwReductionFactor;
		double vdwW = vdwHalfFactor;
		double vdwDonorScale = 0.2;
		if (type1 == donorTypeCode || type2 == donorTypeCode)
			vdwDonorScale = 0;
		double ARWaals = 0.5 * (radiusI + radiusJ) * (1.0 + 
				vdwDonorScale * (1.0 - Math.exp(-12 * Math.pow((radiusI - radiusJ) / (radiusI + radiusJ),2))));
		double BRWaals = 181.16 * isSecond2 * atomicPolJ * isSecond1 * atomicPolI / (weightI + weightJ) * (1. / Math.pow(ARWaals, 6.));
		if ((type1 == donorTypeCode && type2 == acceptorTypeCode) ||
				(type1 == acceptorTypeCode && type2 == donorTypeCode)) {
			ARWaals = vdwR * ARWaals;
			BRWaals = vdwW * BRWaals;
		}
		return BRWaals * Math.pow((1.07*ARWaals)/(distance+0.07*ARWaals),7.)*
                ((1.12*Math.pow(ARWaals,7.))/(Math.pow(distance,7.)+0.12*Math.pow(ARWaals,7.))-2.);
	}
	
	/**
	 * Calculates the Van der Waals energy derivative.
	 * 
	 * @param distance Distance between the two interacting atoms I and J in A
	 * @param isSecond1 0 if the atom is the first atom (I) and 1 otherwise
	 * @param A1 R_0 parameter of the first atom without any scaling
	 * @param isSecond2 0 if the atom is the first atom (I) and 1 otherwise
	 * @param A2 R_0 parameter of the second atom without any scaling
	 * @param type1 MMFF94 type of the first atom
	 * @param type2 MMFF94 type of the second atom
	 * @param atomicPolI Polarizability parameter of the atom I
	 * @param atomicPolJ Polarizability parameter of the atom J 
	 * @param effectiveN_I Effective N of the atom I
	 * @param effectiveN_J Effective N of the atom J
	 *
	 * @return the Van der Waals energy derivative for this contribution
	 */
	@Deprecated
	public double vanDerWaalsDer(double distance, double isSecond1, double A1, double isSecond2, double A2,
			char type1, double atomicPolI, double effectiveN_I,
			double atomicPolJ, double effectiveN_J,
			char type2, double radiusI, double radiusJ, double weightI, double weightJ) {
		long time = System.currentTimeMillis();
		double vdwR = vdwReductionFactor;
		double vdwW = vdwHalfFactor;
		double vdwDonorScale = 0.2;
		if (type1 == donorTypeCode || type2 == donorTypeCode)
			vdwDonorScale = 0;
		double ARWaals = 0.5 * (radiusI + radiusJ) * (1.0 + 
				vdwDonorScale * (1.0 - Math.exp(-12 * Math.pow((radiusI - radiusJ) / (radiusI + radiusJ),2))));
		double distanceRaisedTo7 = Math.pow(distance,7.);
		double BRWaals = 181.16 * isSecond2 * atomicPolJ * isSecond1 * atomicPolI / (weightI + weightJ) * (1. / Math.pow(ARWaals, 6.));
		if ((type1 == donorTypeCode && type2 == acceptorTypeCode) ||
				(type1 == acceptorTypeCode && type2 == donorTypeCode)) {
			ARWaals = vdwR * ARWaals;
			BRWaals = vdwW * BRWaals;
		}
		return BRWaals * 7 * (Math.pow((1.07*ARWaals)/(distance+0.07*ARWaals),6.)*
                ((1.07*ARWaals)/Math.pow(distance+0.07*ARWaals,2.))*
                ((1.12*Math.pow(ARWaals,7.))/(distanceRaisedTo7+0.12*
                        Math.pow(ARWaals,7.))-2.)+Math.pow((1.07*ARWaals)/(distance+0.07*ARWaals),7.)*
                ((1.12*Math.pow(ARWaals,7.))/Math.pow(distanceRaisedTo7+0.12*Math.pow(ARWaals,7.),2))*
                        Math.pow(distance,6.));
	}
	
	/************** Electrostatic Interactions ***********************************/	
	
	/**
	 * Calculates the energy of electrostatic interaction. 
	 * 
	 * @param distance Distance between the two interacting atoms in A
	 * @param charge1 Charge of the first atom
	 * @param charge2 Charge of the second atom
	 * 
	 */
	public double electr(double distance, double charge1, double charge2) {
		// a constant that is added to distance
		electrDistance = distance + 0.05;
		// The 0.05 angstrom offset keeps the denominator positive at r = 0. For r = 1 and charges
		// 0.5 and 0.5: 332.0716*0.25/1.05, about 79.06.
		electrEnergy = 332.0716 * charge1 * charge2 / electrDistance;
        return electrEnergy;	
	}												 
	
	/**
	 * Calculates the energy of electrostatic interaction derivative. This method must be called only after calling
	 * the method for the energy of electrostatic interaction.
	 * 
	 */
	public double electrDer() {
		// E/(r + 0.05) is dE/dr with the sign reversed, taken at the distance of the last electr
		// call.
		return electrEnergy / electrDistance;
	}
	
	/**
	 * Calculates the energy of electrostatic interaction second derivative. This method must be called only after calling
	 * the method for the energy of electrostatic interaction.
	 * 
	 */
	public double electrSecDer() {
		// 2E/(r + 0.05)^2 is d^2E/dr^2 at the last electr distance.
		return 2.0 * electrEnergy / electrDistance / electrDistance;
	}

     /**
	 * Returns the energy of a scaled electrostatic interaction.
	 *
	 * @param distance The distance between the interacting particles
	 *
	 * @return the scaled electrostatic energy for this contribution
	 */
	public double scaledElectr(final double distance, final double cutoff, final double charge1, final double charge2) {
		// This overwrites electrEnergy and electrDistance with the cutoff values, so a later
		// electrDer refers to the cutoff.
		electr(cutoff, charge1, charge2);
		scaledElectrSecondDerivative = electrSecDer();
		// As in scaledVanDerWaals, the cubic without a linear term reproduces electr, electrDer
		// and electrSecDer at the cutoff.
		scaledElectrCubic = (cutoff * scaledElectrSecondDerivative - electrDer()) / (3.0 * cutoff * cutoff);
		scaledElectrQuadratic = scaledElectrSecondDerivative / 2.0 - 3.0 * scaledElectrCubic * cutoff;
		scaledElectrConstant = electrEnergy - cutoff * cutoff * scaledElectrSecondDerivative / 2.0 + 2.0 * scaledElectrCubic * cutoff * cutoff * cutoff;
		return (scaledElectrCubic * distance * distance * distance + scaledElectrQuadratic * distance * distance + scaledElectrConstant);
	}

	/**
	 * Calculates the derivative of the scaled electrostatic interaction. This method should be called only after
	 * calling the method ``scaledElectr''.
	 *
	 * @param distance The distance between the interacting particles
	 *
	 * @return The derivative of  the scaled electrostatic energy for this contribution
	 */
	public double scaledElectrDer(double distance) {
		// Reads the coefficients of the last scaledElectr call.
		return -(3.0 * scaledElectrCubic * distance * distance + 2.0 * scaledElectrQuadratic * distance);
	}

    /**************** Van der Waals scaling function ************************************************************/
	
	/**
     * Returns the scaling coefficient for the vdW and the electr interaction. It is 1 for negative dij,
     * 1-16/3*(dij/kij)^3 for distances 0<=dij<1/4*kij,
     * 16/3*(dij/kij)^3 - 8*(dij/kij)^2 + 2*dij/kij + 5/6 for distances 1/4*kij<=dij<3/4*kij,
     * -16/3*(dij/kij)^3 + 16*(dij/kij)^2 - 16*dij/kij + 16/3 for distances 3/4*kij<=dij<kij
     * and 0 otherwise.
     *
     * @param dij - Distance between the atoms
     * @param kij Kij 	The scaling coefficients for the electr and the vdW interaction
     */
    protected double scale(double dij, double kij) {
    	// Negative distances give 1. Distances of at least kij, and every distance when kij is not
    	// positive, fall through to 0.
    	if (dij < 0) {
    		return 1.;
    	}
        double vdWscale = 0;
        double cubic = 16. / (3 * kij * kij * kij) * dij * dij * dij;
    
        // The pieces join continuously: 1 at 0, 11/12 at kij/4, 1/2 at kij/2, 1/12 at 3kij/4 and 0
        // at kij.
        if (dij >= 0 && dij < 1./4.*kij) {
    		vdWscale = 1 - cubic;
        } else if (dij >= 1./4.*kij && dij < 3./4.*kij) {
    		vdWscale = cubic - 8/(kij * kij) * dij * dij + 2 / (kij) * dij + 5./6.;
        }  else if (dij >= 3./4.*kij && dij < kij) {
    		vdWscale =  -cubic  +16/(kij * kij) * dij * dij - 16/kij * dij + 16./3;
        }
        
		  return vdWscale;
    }
    
    /**
     * Returns the derivative of the scaling function.The value of the function is 0 for negative dij Computes the 
     * first derivation of the function calculated by the method scale. Positive values are replaced by 0.
     *  
     * @param dij dij the distance between the atoms
     * @param kij The scaling coefficients for the electr and the vdW interaction
     * 
     */
     protected double scaleGrad(double dij, double kij) {
         double sg = 0;
         // 16*dij^2/kij^3 is the derivative of the first piece's cubic term.
         double cubic = 16. / (kij * kij * kij) * dij * dij;
         if (dij < 0) {
        	 sg = 0 ;
         } else if (dij >= 0 && dij < 1./4.*kij) {
        	 sg = -cubic;
         } else if (dij >= 1./4.*kij && dij < 3./4.*kij) {
        	 // Derivative of the middle piece. At dij = kij/2 it is -2/kij; dij is at least kij/4
        	 // here, so the division is defined.
        	 sg = cubic  - cubic * kij / dij + 2 / kij;
         }  else if (dij >= 3./4.*kij && dij < kij) {
        	 sg =  - cubic  +2 * cubic * kij / dij - 16 / kij;
         }
         
         // Any positive slope is clamped to 0.
         if (sg > 0) sg = 0;	         
         return sg;
     }

    private double numericalDerivative(double dij) {
    	// Central difference, with error of order h^2.
    	double h = 0.00001;
        // A fresh instance keeps the caller's cached state from being overwritten.
        FFFunctions ffF = new FFFunctions();
        // Only lengthIJ is varied, so this matches element [0] of corrStretchBendDer.
        return (ffF.corrStretchBend(0.3, 0.3, dij + h, 1.54, 1.638, 1.372, Math.toRadians(130), Math.toRadians(120)) - 
        		ffF.corrStretchBend(0.3, 0.3, dij - h, 1.54, 1.638, 1.372, Math.toRadians(130), Math.toRadians(120))) / (2 * h);
    }

	
/**
 * Prints the analytic and numeric derivatives side by side. The energy call comes first so the
 * cached coefficients match. The angle stays at 130 degrees, so only the uncorrected branch runs.
 */
public static void main(String args[]) {
	int n = 1000;
	double dij=0;
	double lower = 0;
	double upper = Math.toRadians( 180);
	double step = (upper - lower) / n;
	FFFunctions ff=new FFFunctions();
	for (int i = 0; i < n; i++) {
		dij = lower + i * step;
		double res = ff.corrStretchBend(0.3, 0.3, dij, 1.54, 1.638, 1.372, Math.toRadians(130), Math.toRadians(120));
		double der = ff.corrStretchBendDer(0.3, 0.3, dij, 1.54, 1.638, 1.372, Math.toRadians(130), Math.toRadians(120))[0];
		System.err.println(der + "   " + ff.numericalDerivative(dij));
	}
}
}
