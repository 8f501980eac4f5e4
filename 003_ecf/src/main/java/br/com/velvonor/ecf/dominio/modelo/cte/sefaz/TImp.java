/*
 * JAXB model of the ICMS block of a CT-e, holding seven nested group types, each a possible child
 * element. Every value is a String, so numbers are written exactly as the caller formats them.
 * JAXB omits any group left null, so only the groups the caller sets appear in the output, in the
 * order given by propOrder. The setters don't clear the other groups; choosing which one to fill
 * is up to the caller.
 */
package br.com.velvonor.ecf.dominio.modelo.cte.sefaz;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * ICMS da prestação: um só dos grupos, conforme o CST.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TImp", propOrder = {"iCMS00", "iCMS20", "iCMS45", "iCMS60", "iCMS90", "iCMSOutraUF", "iCMSSN"})
public class TImp {

	// Each field below maps to one optional child element named as in its annotation; a null field
	// produces no element.
	@XmlElement(name = "ICMS00")
	protected ICMS00 iCMS00;

	@XmlElement(name = "ICMS20")
	protected ICMS20 iCMS20;

	@XmlElement(name = "ICMS45")
	protected ICMS45 iCMS45;

	@XmlElement(name = "ICMS60")
	protected ICMS60 iCMS60;

	@XmlElement(name = "ICMS90")
	protected ICMS90 iCMS90;

	@XmlElement(name = "ICMSOutraUF")
	protected ICMSOutraUF iCMSOutraUF;

	// Last in propOrder, so when set alongside another group it is written after that group.
	@XmlElement(name = "ICMSSN")
	protected ICMSSN iCMSSN;

	public ICMS00 getICMS00() {
		return iCMS00;
	}

	public void setICMS00(ICMS00 value) {
		this.iCMS00 = value;
	}

	public ICMS20 getICMS20() {
		return iCMS20;
	}

	public void setICMS20(ICMS20 value) {
		this.iCMS20 = value;
	}

	public ICMS45 getICMS45() {
		return iCMS45;
	}

	public void setICMS45(ICMS45 value) {
		this.iCMS45 = value;
	}

	public ICMS60 getICMS60() {
		return iCMS60;
	}

	public void setICMS60(ICMS60 value) {
		this.iCMS60 = value;
	}

	public ICMS90 getICMS90() {
		return iCMS90;
	}

	public void setICMS90(ICMS90 value) {
		this.iCMS90 = value;
	}

	// No getter pairs with this setter; code reading the group back must use the protected field
	// from within the package or a subclass.
	public void setICMSOutraUF(ICMSOutraUF value) {
		this.iCMSOutraUF = value;
	}

	public ICMSSN getICMSSN() {
		return iCMSSN;
	}

	public void setICMSSN(ICMSSN value) {
		this.iCMSSN = value;
	}

	// Group with CST, vBC, pICMS and vICMS written in that order; the values are strings and pass
	// through unchanged.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {"cST", "vBC", "pICMS", "vICMS"})
	public static class ICMS00 {

		// CST is the first child in every group, as each group's propOrder starts with it.
		@XmlElement(name = "CST")
		protected String cST;

		@XmlElement(name = "vBC")
		protected String vBC;

		@XmlElement(name = "pICMS")
		protected String pICMS;

		@XmlElement(name = "vICMS")
		protected String vICMS;

		public String getCST() {
			return cST;
		}

		public void setCST(String value) {
			this.cST = value;
		}

		public String getVBC() {
			return vBC;
		}

		public void setVBC(String value) {
			this.vBC = value;
		}

		public String getPICMS() {
			return pICMS;
		}

		public void setPICMS(String value) {
			this.pICMS = value;
		}

		public String getVICMS() {
			return vICMS;
		}

		public void setVICMS(String value) {
			this.vICMS = value;
		}

	}

	// Same as ICMS00 with pRedBC inserted between CST and vBC; pRedBC has a setter only, but field
	// access still lets JAXB write it.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {"cST", "pRedBC", "vBC", "pICMS", "vICMS"})
	public static class ICMS20 {

		@XmlElement(name = "CST")
		protected String cST;

		@XmlElement(name = "pRedBC")
		protected String pRedBC;

		@XmlElement(name = "vBC")
		protected String vBC;

		@XmlElement(name = "pICMS")
		protected String pICMS;

		@XmlElement(name = "vICMS")
		protected String vICMS;

		public String getCST() {
			return cST;
		}

		public void setCST(String value) {
			this.cST = value;
		}

		public void setPRedBC(String value) {
			this.pRedBC = value;
		}

		public String getVBC() {
			return vBC;
		}

		public void setVBC(String value) {
			this.vBC = value;
		}

		public String getPICMS() {
			return pICMS;
		}

		public void setPICMS(String value) {
			this.pICMS = value;
		}

		public String getVICMS() {
			return vICMS;
		}

		public void setVICMS(String value) {
			this.vICMS = value;
		}

	}

	// Smallest group: only CST, so nothing but the code is written for this case.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {"cST"})
	public static class ICMS45 {

		@XmlElement(name = "CST")
		protected String cST;

		public String getCST() {
			return cST;
		}

		public void setCST(String value) {
			this.cST = value;
		}

	}

	// Carries CST plus vBCSTRet, vICMSSTRet, pICMSSTRet and vCred; all but CST have no getters,
	// yet JAXB still marshals them from the fields.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {"cST", "vBCSTRet", "vICMSSTRet", "pICMSSTRet", "vCred"})
	public static class ICMS60 {

		@XmlElement(name = "CST")
		protected String cST;

		@XmlElement(name = "vBCSTRet")
		protected String vBCSTRet;

		@XmlElement(name = "vICMSSTRet")
		protected String vICMSSTRet;

		@XmlElement(name = "pICMSSTRet")
		protected String pICMSSTRet;

		@XmlElement(name = "vCred")
		protected String vCred;

		public String getCST() {
			return cST;
		}

		public void setCST(String value) {
			this.cST = value;
		}

		public void setVBCSTRet(String value) {
			this.vBCSTRet = value;
		}

		public void setVICMSSTRet(String value) {
			this.vICMSSTRet = value;
		}

		public void setPICMSSTRet(String value) {
			this.pICMSSTRet = value;
		}

		public void setVCred(String value) {
			this.vCred = value;
		}

	}

	// Widest group, with six elements: the ICMS20 set followed by vCred. Like ICMS60 it ends with
	// vCred, and like ICMS20 its pRedBC has no getter.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {"cST", "pRedBC", "vBC", "pICMS", "vICMS", "vCred"})
	public static class ICMS90 {

		@XmlElement(name = "CST")
		protected String cST;

		@XmlElement(name = "pRedBC")
		protected String pRedBC;

		@XmlElement(name = "vBC")
		protected String vBC;

		@XmlElement(name = "pICMS")
		protected String pICMS;

		@XmlElement(name = "vICMS")
		protected String vICMS;

		@XmlElement(name = "vCred")
		protected String vCred;

		public String getCST() {
			return cST;
		}

		public void setCST(String value) {
			this.cST = value;
		}

		public void setPRedBC(String value) {
			this.pRedBC = value;
		}

		public String getVBC() {
			return vBC;
		}

		public void setVBC(String value) {
			this.vBC = value;
		}

		public String getPICMS() {
			return pICMS;
		}

		public void setPICMS(String value) {
			this.pICMS = value;
		}

		public String getVICMS() {
			return vICMS;
		}

		public void setVICMS(String value) {
			this.vICMS = value;
		}

		public void setVCred(String value) {
			this.vCred = value;
		}

	}

	// Its four value elements carry an OutraUF suffix, so they don't share names with the fields
	// of ICMS00 or ICMS90; only CST has a getter.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {"cST", "pRedBCOutraUF", "vBCOutraUF", "pICMSOutraUF", "vICMSOutraUF"})
	public static class ICMSOutraUF {

		@XmlElement(name = "CST")
		protected String cST;

		@XmlElement(name = "pRedBCOutraUF")
		protected String pRedBCOutraUF;

		@XmlElement(name = "vBCOutraUF")
		protected String vBCOutraUF;

		@XmlElement(name = "pICMSOutraUF")
		protected String pICMSOutraUF;

		@XmlElement(name = "vICMSOutraUF")
		protected String vICMSOutraUF;

		public String getCST() {
			return cST;
		}

		public void setCST(String value) {
			this.cST = value;
		}

		public void setPRedBCOutraUF(String value) {
			this.pRedBCOutraUF = value;
		}

		public void setVBCOutraUF(String value) {
			this.vBCOutraUF = value;
		}

		public void setPICMSOutraUF(String value) {
			this.pICMSOutraUF = value;
		}

		public void setVICMSOutraUF(String value) {
			this.vICMSOutraUF = value;
		}

	}

	// Holds only CST and indSN, with indSN following CST in the output.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {"cST", "indSN"})
	public static class ICMSSN {

		@XmlElement(name = "CST")
		protected String cST;

		@XmlElement(name = "indSN")
		protected String indSN;

		public String getCST() {
			return cST;
		}

		public void setCST(String value) {
			this.cST = value;
		}

		// Setter only: the value is written out, but no getter returns it.
		public void setIndSN(String value) {
			this.indSN = value;
		}

	}

}
