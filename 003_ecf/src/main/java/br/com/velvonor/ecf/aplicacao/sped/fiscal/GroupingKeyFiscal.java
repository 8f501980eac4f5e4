/*
 * Value key made of a CST, a CFOP and an ICMS rate, with equals and hashCode built from all three
 * fields so that instances can group fiscal entries in hash-based maps and sets.
 */
package br.com.velvonor.ecf.aplicacao.sped.fiscal;

import br.com.velvonor.ecf.dominio.modelo.cfop.CFOP;
import br.com.velvonor.ecf.dominio.modelo.cst.CST;

import java.math.BigDecimal;

public class GroupingKeyFiscal implements Comparable<GroupingKeyFiscal>{

    private CST cst;
    private CFOP cfop;
    private BigDecimal aliquotaIcms;
    
    public GroupingKeyFiscal(CST cst, CFOP cfop, BigDecimal aliquotaIcms){
        this.cst = cst;
        this.cfop = cfop;
        this.aliquotaIcms = aliquotaIcms;
    }
    
	@Override
	public int compareTo(GroupingKeyFiscal o) {
		return 0;
	}

    @Override
	public int hashCode() {
		// Folds the three fields with the usual multiply-by-31 scheme, a null field adding 0, so
		// keys that are equal always hash equal.
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((aliquotaIcms == null) ? 0 : aliquotaIcms.hashCode());
		result = prime * result + ((cfop == null) ? 0 : cfop.hashCode());
		result = prime * result + ((cst == null) ? 0 : cst.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		GroupingKeyFiscal other = (GroupingKeyFiscal) obj;
		// The rate is compared with BigDecimal.equals, which also compares scale, so rates of 18.0
		// and 18.00 give different keys.
		if (aliquotaIcms == null) {
			if (other.aliquotaIcms != null)
				return false;
		} else if (!aliquotaIcms.equals(other.aliquotaIcms))
			return false;
		if (cfop == null) {
			if (other.cfop != null)
				return false;
		} else if (!cfop.equals(other.cfop))
			return false;
		if (cst == null) {
			if (other.cst != null)
				return false;
		} else if (!cst.equals(other.cst))
			return false;
		return true;
	}
}
