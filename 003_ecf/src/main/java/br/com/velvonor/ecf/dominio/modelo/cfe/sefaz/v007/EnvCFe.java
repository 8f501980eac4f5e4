/*
 * JAXB binding of the CF-e SAT 0.07 envelope: envCFe wraps a LoteCFe holding a list of CFe, each
 * with one infCFe whose children follow the XML groups ide, emit, dest, det, total, pgto and
 * infAdic in that order. Every class binds its fields directly, so the annotation names fix the
 * XML tags and the propOrder lists fix element order when marshalling. Every leaf value, amounts
 * and quantities included, is a String, so callers format numbers themselves before setting them.
 * Lists are created lazily by their getters, and ICMS, PIS and COFINS each hold several
 * alternative subgroups.
 */
package br.com.velvonor.ecf.dominio.modelo.cfe.sefaz.v007;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Leiaute do CF-e SAT versão 0.07 (sem namespace), com os grupos que o sistema preenche e lê.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"loteCFe"})
@XmlRootElement(name = "envCFe")
public class EnvCFe {

	// The tag is LoteCFe with a capital L while the field starts lowercase; with field access the
	// annotation name, not the field or accessor name, decides the tag.
	@XmlElement(name = "LoteCFe")
	protected LoteCFe loteCFe;

	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {"cFe"})
	public static class LoteCFe {

		// No wrapper element: each list entry is written as its own sibling <CFe> inside
		// <LoteCFe>, in list order, and an empty or null list writes none.
		@XmlElement(name = "CFe")
		protected List<CFe> cFe;

		// Creates the list on first call so it never returns null; there is no setter, so callers
		// add CFe entries to the returned list itself.
		public List<CFe> getCFe() {
			if (cFe == null) {
				cFe = new ArrayList<CFe>();
			}
			return cFe;
		}

		/**
		 * O CF-e de uma venda: é marshalled sozinho na venda e lido de volta do XML que o SAT devolve.
		 */
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = {"infCFe"})
		@XmlRootElement(name = "CFe")
		public static class CFe {

			// A null infCFe is left out of the output by JAXB instead of being written as an empty
			// element.
			@XmlElement(name = "infCFe")
			protected InfCFe infCFe;

			// JAXB reads and writes the field directly, so logic added to this getter or to the
			// setter would not run during marshalling or unmarshalling.
			public InfCFe getInfCFe() {
				return infCFe;
			}

			public void setInfCFe(InfCFe value) {
				this.infCFe = value;
			}

			// The propOrder list must name every bound field exactly once; adding a field without
			// adding it here makes JAXB reject the class when the context is built.
			@XmlAccessorType(XmlAccessType.FIELD)
			@XmlType(name = "", propOrder = {"ide", "emit", "dest", "det", "total", "pgto", "infAdic"})
			public static class InfCFe {

				@XmlElement(name = "ide")
				protected Ide ide;

				@XmlElement(name = "emit")
				protected Emit emit;

				@XmlElement(name = "dest")
				protected Dest dest;

				// Each item becomes one repeated <det> element directly under infCFe, in list
				// order, with no wrapper.
				@XmlElement(name = "det")
				protected List<Det> det;

				@XmlElement(name = "total")
				protected Total total;

				@XmlElement(name = "pgto")
				protected Pgto pgto;

				@XmlElement(name = "infAdic")
				protected InfAdic infAdic;

				// Bound as an attribute of <infCFe>, not as a child element; there is only a
				// setter, and when it stays null the attribute is left out.
				@XmlAttribute(name = "versaoDadosEnt")
				protected String versaoDadosEnt;

				public Ide getIde() {
					return ide;
				}

				public void setIde(Ide value) {
					this.ide = value;
				}

				public Emit getEmit() {
					return emit;
				}

				public void setEmit(Emit value) {
					this.emit = value;
				}

				public Dest getDest() {
					return dest;
				}

				public void setDest(Dest value) {
					this.dest = value;
				}

				// The same lazy creation as getCFe: never null, and items are added through the
				// returned list because there is no setter.
				public List<Det> getDet() {
					if (det == null) {
						det = new ArrayList<Det>();
					}
					return det;
				}

				public Total getTotal() {
					return total;
				}

				public void setTotal(Total value) {
					this.total = value;
				}

				public Pgto getPgto() {
					return pgto;
				}

				public void setPgto(Pgto value) {
					this.pgto = value;
				}

				public InfAdic getInfAdic() {
					return infAdic;
				}

				public void setInfAdic(InfAdic value) {
					this.infAdic = value;
				}

				// Write-only here: nothing in this class reads the version back after it is set or
				// unmarshalled.
				public void setVersaoDadosEnt(String value) {
					this.versaoDadosEnt = value;
				}

				/**
				 * Na venda vão CNPJ da software house, signAC e numeroCaixa; os demais vêm no CF-e devolvido pelo SAT.
				 */
				@XmlAccessorType(XmlAccessType.FIELD)
				@XmlType(name = "", propOrder = {"mod", "nserieSAT", "nCFe", "cNPJ", "signAC", "numeroCaixa"})
				public static class Ide {

					// mod is the only field in Ide with both a getter and a setter.
					@XmlElement(name = "mod")
					protected String mod;

					// nserieSAT and nCFe have getters but no setters, so in this class only
					// unmarshalling fills them.
					@XmlElement(name = "nserieSAT")
					protected String nserieSAT;

					@XmlElement(name = "nCFe")
					protected String nCFe;

					// The tag is CNPJ in capitals; the field name starts lowercase and the getter
					// and setter use the capitalised form, so rename tags through the annotation
					// only.
					@XmlElement(name = "CNPJ")
					protected String cNPJ;

					// signAC has a setter but no getter, so once set it can't be read back through
					// this class.
					@XmlElement(name = "signAC")
					protected String signAC;

					@XmlElement(name = "numeroCaixa")
					protected String numeroCaixa;

					public String getMod() {
						return mod;
					}

					public void setMod(String value) {
						this.mod = value;
					}

					public String getNserieSAT() {
						return nserieSAT;
					}

					public String getNCFe() {
						return nCFe;
					}

					public String getCNPJ() {
						return cNPJ;
					}

					public void setCNPJ(String value) {
						this.cNPJ = value;
					}

					public void setSignAC(String value) {
						this.signAC = value;
					}

					public String getNumeroCaixa() {
						return numeroCaixa;
					}

					public void setNumeroCaixa(String value) {
						this.numeroCaixa = value;
					}

				}

				// In Emit only CNPJ and IE can be read back; IM, cRegTribISSQN and indRatISSQN
				// have only setters.
				@XmlAccessorType(XmlAccessType.FIELD)
				@XmlType(name = "", propOrder = {"cNPJ", "iE", "iM", "cRegTribISSQN", "indRatISSQN"})
				public static class Emit {

					@XmlElement(name = "CNPJ")
					protected String cNPJ;

					@XmlElement(name = "IE")
					protected String iE;

					@XmlElement(name = "IM")
					protected String iM;

					@XmlElement(name = "cRegTribISSQN")
					protected String cRegTribISSQN;

					@XmlElement(name = "indRatISSQN")
					protected String indRatISSQN;

					public String getCNPJ() {
						return cNPJ;
					}

					public void setCNPJ(String value) {
						this.cNPJ = value;
					}

					public String getIE() {
						return iE;
					}

					public void setIE(String value) {
						this.iE = value;
					}

					public void setIM(String value) {
						this.iM = value;
					}

					public void setCRegTribISSQN(String value) {
						this.cRegTribISSQN = value;
					}

					public void setIndRatISSQN(String value) {
						this.indRatISSQN = value;
					}

				}

				/**
				 * CNPJ ou CPF, nunca os dois.
				 */
				@XmlAccessorType(XmlAccessType.FIELD)
				@XmlType(name = "", propOrder = {"cNPJ", "cPF", "xNome"})
				public static class Dest {

					// The class does not check the rule in its doc comment itself; JAXB writes
					// whichever of the three fields are non-null, in the order CNPJ, CPF, xNome.
					@XmlElement(name = "CNPJ")
					protected String cNPJ;

					@XmlElement(name = "CPF")
					protected String cPF;

					@XmlElement(name = "xNome")
					protected String xNome;

					public String getCNPJ() {
						return cNPJ;
					}

					public void setCNPJ(String value) {
						this.cNPJ = value;
					}

					public String getCPF() {
						return cPF;
					}

					public void setCPF(String value) {
						this.cPF = value;
					}

					public String getXNome() {
						return xNome;
					}

					public void setXNome(String value) {
						this.xNome = value;
					}

				}

				@XmlAccessorType(XmlAccessType.FIELD)
				@XmlType(name = "", propOrder = {"prod", "imposto", "infAdProd"})
				public static class Det {

					@XmlElement(name = "prod")
					protected Prod prod;

					@XmlElement(name = "imposto")
					protected Imposto imposto;

					@XmlElement(name = "infAdProd")
					protected String infAdProd;

					// Bound as an attribute on each <det> rather than a child element, and
					// declared required in the binding.
					@XmlAttribute(name = "nItem", required = true)
					protected String nItem;

					public Prod getProd() {
						return prod;
					}

					public void setProd(Prod value) {
						this.prod = value;
					}

					public Imposto getImposto() {
						return imposto;
					}

					public void setImposto(Imposto value) {
						this.imposto = value;
					}

					public String getInfAdProd() {
						return infAdProd;
					}

					public void setInfAdProd(String value) {
						this.infAdProd = value;
					}

					public String getNItem() {
						return nItem;
					}

					public void setNItem(String value) {
						this.nItem = value;
					}

					// Fifteen elements, written in this exact order whenever they are non-null.
					@XmlAccessorType(XmlAccessType.FIELD)
					@XmlType(name = "", propOrder = {"cProd", "cEAN", "xProd", "nCM", "cFOP", "uCom", "qCom", "vUnCom", "vProd", "indRegra", "vDesc", "vOutro", "vItem", "vRatDesc", "vRatAcr"})
					public static class Prod {

						@XmlElement(name = "cProd")
						protected String cProd;

						@XmlElement(name = "cEAN")
						protected String cEAN;

						@XmlElement(name = "xProd")
						protected String xProd;

						@XmlElement(name = "NCM")
						protected String nCM;

						@XmlElement(name = "CFOP")
						protected String cFOP;

						@XmlElement(name = "uCom")
						protected String uCom;

						// Quantities and amounts are plain text; JAXB does no numeric parsing or
						// rounding, so the string set here is written exactly as given and read
						// back exactly as found.
						@XmlElement(name = "qCom")
						protected String qCom;

						@XmlElement(name = "vUnCom")
						protected String vUnCom;

						@XmlElement(name = "vProd")
						protected String vProd;

						// Write-only here; the one-letter values A and T from RegraCalculoEnum's
						// siglas fit it, but nothing in this class checks the value.
						@XmlElement(name = "indRegra")
						protected String indRegra;

						@XmlElement(name = "vDesc")
						protected String vDesc;

						@XmlElement(name = "vOutro")
						protected String vOutro;

						// vItem, vRatDesc and vRatAcr have getters but no setters, so in this
						// class they are only filled by unmarshalling.
						@XmlElement(name = "vItem")
						protected String vItem;

						@XmlElement(name = "vRatDesc")
						protected String vRatDesc;

						@XmlElement(name = "vRatAcr")
						protected String vRatAcr;

						public String getCProd() {
							return cProd;
						}

						public void setCProd(String value) {
							this.cProd = value;
						}

						public String getCEAN() {
							return cEAN;
						}

						public void setCEAN(String value) {
							this.cEAN = value;
						}

						public String getXProd() {
							return xProd;
						}

						public void setXProd(String value) {
							this.xProd = value;
						}

						public String getNCM() {
							return nCM;
						}

						public void setNCM(String value) {
							this.nCM = value;
						}

						public String getCFOP() {
							return cFOP;
						}

						public void setCFOP(String value) {
							this.cFOP = value;
						}

						public String getUCom() {
							return uCom;
						}

						public void setUCom(String value) {
							this.uCom = value;
						}

						public String getQCom() {
							return qCom;
						}

						public void setQCom(String value) {
							this.qCom = value;
						}

						public String getVUnCom() {
							return vUnCom;
						}

						public void setVUnCom(String value) {
							this.vUnCom = value;
						}

						public String getVProd() {
							return vProd;
						}

						public void setVProd(String value) {
							this.vProd = value;
						}

						public void setIndRegra(String value) {
							this.indRegra = value;
						}

						public String getVDesc() {
							return vDesc;
						}

						public void setVDesc(String value) {
							this.vDesc = value;
						}

						public String getVOutro() {
							return vOutro;
						}

						public void setVOutro(String value) {
							this.vOutro = value;
						}

						public String getVItem() {
							return vItem;
						}

						public String getVRatDesc() {
							return vRatDesc;
						}

						public String getVRatAcr() {
							return vRatAcr;
						}

					}

					// Imposto keeps the item total under vItem12741 first, then one child element
					// per tax; each null tax group is left out of the output.
					@XmlAccessorType(XmlAccessType.FIELD)
					@XmlType(name = "", propOrder = {"vItem12741", "iCMS", "pIS", "pISST", "cOFINS", "cOFINSST"})
					public static class Imposto {

						// Write-only: this class offers a setter but no getter for this value.
						@XmlElement(name = "vItem12741")
						protected String vItem12741;

						@XmlElement(name = "ICMS")
						protected ICMS iCMS;

						@XmlElement(name = "PIS")
						protected PIS pIS;

						@XmlElement(name = "PISST")
						protected PISST pISST;

						@XmlElement(name = "COFINS")
						protected COFINS cOFINS;

						@XmlElement(name = "COFINSST")
						protected COFINSST cOFINSST;

						public void setVItem12741(String value) {
							this.vItem12741 = value;
						}

						public ICMS getICMS() {
							return iCMS;
						}

						public void setICMS(ICMS value) {
							this.iCMS = value;
						}

						public PIS getPIS() {
							return pIS;
						}

						public void setPIS(PIS value) {
							this.pIS = value;
						}

						public PISST getPISST() {
							return pISST;
						}

						public void setPISST(PISST value) {
							this.pISST = value;
						}

						public COFINS getCOFINS() {
							return cOFINS;
						}

						public void setCOFINS(COFINS value) {
							this.cOFINS = value;
						}

						public COFINSST getCOFINSST() {
							return cOFINSST;
						}

						public void setCOFINSST(COFINSST value) {
							this.cOFINSST = value;
						}

						/**
						 * Um só dos grupos é preenchido, conforme o CST ou CSOSN do item.
						 */
						@XmlAccessorType(XmlAccessType.FIELD)
						@XmlType(name = "", propOrder = {"iCMS00", "iCMS40", "iCMSSN102", "iCMSSN900"})
						public static class ICMS {

							// Each of the four alternatives maps to its own tag; JAXB writes every
							// non-null one, so keeping only one set is up to the caller. The
							// ICMS00 and ICMS40 groups carry a CST, the two SN groups a CSOSN.
							@XmlElement(name = "ICMS00")
							protected ICMS00 iCMS00;

							@XmlElement(name = "ICMS40")
							protected ICMS40 iCMS40;

							@XmlElement(name = "ICMSSN102")
							protected ICMSSN102 iCMSSN102;

							@XmlElement(name = "ICMSSN900")
							protected ICMSSN900 iCMSSN900;

							public ICMS00 getICMS00() {
								return iCMS00;
							}

							public void setICMS00(ICMS00 value) {
								this.iCMS00 = value;
							}

							public ICMS40 getICMS40() {
								return iCMS40;
							}

							public void setICMS40(ICMS40 value) {
								this.iCMS40 = value;
							}

							public ICMSSN102 getICMSSN102() {
								return iCMSSN102;
							}

							public void setICMSSN102(ICMSSN102 value) {
								this.iCMSSN102 = value;
							}

							public ICMSSN900 getICMSSN900() {
								return iCMSSN900;
							}

							public void setICMSSN900(ICMSSN900 value) {
								this.iCMSSN900 = value;
							}

							@XmlAccessorType(XmlAccessType.FIELD)
							@XmlType(name = "", propOrder = {"orig", "cST", "pICMS", "vICMS"})
							public static class ICMS00 {

								// The tag is Orig with a capital O, unlike the other tags in this
								// group, which start lowercase; the same holds in the other three
								// ICMS groups.
								@XmlElement(name = "Orig")
								protected String orig;

								@XmlElement(name = "CST")
								protected String cST;

								@XmlElement(name = "pICMS")
								protected String pICMS;

								@XmlElement(name = "vICMS")
								protected String vICMS;

								public String getOrig() {
									return orig;
								}

								public void setOrig(String value) {
									this.orig = value;
								}

								public String getCST() {
									return cST;
								}

								public void setCST(String value) {
									this.cST = value;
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

							// Carries only the origin and CST, with no rate or value elements,
							// unlike ICMS00.
							@XmlAccessorType(XmlAccessType.FIELD)
							@XmlType(name = "", propOrder = {"orig", "cST"})
							public static class ICMS40 {

								@XmlElement(name = "Orig")
								protected String orig;

								@XmlElement(name = "CST")
								protected String cST;

								public String getOrig() {
									return orig;
								}

								public void setOrig(String value) {
									this.orig = value;
								}

								public String getCST() {
									return cST;
								}

								public void setCST(String value) {
									this.cST = value;
								}

							}

							// Like ICMS40 it has only two elements, but its second element is
							// CSOSN instead of CST.
							@XmlAccessorType(XmlAccessType.FIELD)
							@XmlType(name = "", propOrder = {"orig", "cSOSN"})
							public static class ICMSSN102 {

								@XmlElement(name = "Orig")
								protected String orig;

								@XmlElement(name = "CSOSN")
								protected String cSOSN;

								public String getOrig() {
									return orig;
								}

								public void setOrig(String value) {
									this.orig = value;
								}

								public String getCSOSN() {
									return cSOSN;
								}

								public void setCSOSN(String value) {
									this.cSOSN = value;
								}

							}

							// Same shape as ICMS00, a rate and a value after the code, but keyed
							// by CSOSN instead of CST.
							@XmlAccessorType(XmlAccessType.FIELD)
							@XmlType(name = "", propOrder = {"orig", "cSOSN", "pICMS", "vICMS"})
							public static class ICMSSN900 {

								@XmlElement(name = "Orig")
								protected String orig;

								@XmlElement(name = "CSOSN")
								protected String cSOSN;

								@XmlElement(name = "pICMS")
								protected String pICMS;

								@XmlElement(name = "vICMS")
								protected String vICMS;

								public String getOrig() {
									return orig;
								}

								public void setOrig(String value) {
									this.orig = value;
								}

								public String getCSOSN() {
									return cSOSN;
								}

								public void setCSOSN(String value) {
									this.cSOSN = value;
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

						}

						// Five alternative PIS subgroups under one <PIS>; like ICMS, each non-null
						// one is written.
						@XmlAccessorType(XmlAccessType.FIELD)
						@XmlType(name = "", propOrder = {"pISAliq", "pISQtde", "pISNT", "pISSN", "pISOutr"})
						public static class PIS {

							@XmlElement(name = "PISAliq")
							protected PISAliq pISAliq;

							@XmlElement(name = "PISQtde")
							protected PISQtde pISQtde;

							@XmlElement(name = "PISNT")
							protected PISNT pISNT;

							@XmlElement(name = "PISSN")
							protected PISSN pISSN;

							@XmlElement(name = "PISOutr")
							protected PISOutr pISOutr;

							public PISAliq getPISAliq() {
								return pISAliq;
							}

							public void setPISAliq(PISAliq value) {
								this.pISAliq = value;
							}

							public PISQtde getPISQtde() {
								return pISQtde;
							}

							public void setPISQtde(PISQtde value) {
								this.pISQtde = value;
							}

							public PISNT getPISNT() {
								return pISNT;
							}

							public void setPISNT(PISNT value) {
								this.pISNT = value;
							}

							// PISSN has a setter but no getter, so it can be sent but not read
							// back through this class.
							public void setPISSN(PISSN value) {
								this.pISSN = value;
							}

							public PISOutr getPISOutr() {
								return pISOutr;
							}

							public void setPISOutr(PISOutr value) {
								this.pISOutr = value;
							}

							// The value-based form: vBC and pPIS followed by vPIS, where PISQtde
							// uses qBCProd and vAliqProd instead.
							@XmlAccessorType(XmlAccessType.FIELD)
							@XmlType(name = "", propOrder = {"cST", "vBC", "pPIS", "vPIS"})
							public static class PISAliq {

								@XmlElement(name = "CST")
								protected String cST;

								@XmlElement(name = "vBC")
								protected String vBC;

								@XmlElement(name = "pPIS")
								protected String pPIS;

								@XmlElement(name = "vPIS")
								protected String vPIS;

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

								public String getPPIS() {
									return pPIS;
								}

								public void setPPIS(String value) {
									this.pPIS = value;
								}

								public String getVPIS() {
									return vPIS;
								}

								public void setVPIS(String value) {
									this.vPIS = value;
								}

							}

							@XmlAccessorType(XmlAccessType.FIELD)
							@XmlType(name = "", propOrder = {"cST", "qBCProd", "vAliqProd", "vPIS"})
							public static class PISQtde {

								@XmlElement(name = "CST")
								protected String cST;

								@XmlElement(name = "qBCProd")
								protected String qBCProd;

								@XmlElement(name = "vAliqProd")
								protected String vAliqProd;

								@XmlElement(name = "vPIS")
								protected String vPIS;

								public String getCST() {
									return cST;
								}

								public void setCST(String value) {
									this.cST = value;
								}

								// qBCProd is write-only here, since it has no getter.
								public void setQBCProd(String value) {
									this.qBCProd = value;
								}

								public String getVAliqProd() {
									return vAliqProd;
								}

								public void setVAliqProd(String value) {
									this.vAliqProd = value;
								}

								public String getVPIS() {
									return vPIS;
								}

								public void setVPIS(String value) {
									this.vPIS = value;
								}

							}

							// PISNT and PISSN have the same shape, a single CST element; they
							// differ only in their tag.
							@XmlAccessorType(XmlAccessType.FIELD)
							@XmlType(name = "", propOrder = {"cST"})
							public static class PISNT {

								@XmlElement(name = "CST")
								protected String cST;

								public String getCST() {
									return cST;
								}

								public void setCST(String value) {
									this.cST = value;
								}

							}

							@XmlAccessorType(XmlAccessType.FIELD)
							@XmlType(name = "", propOrder = {"cST"})
							public static class PISSN {

								@XmlElement(name = "CST")
								protected String cST;

								public String getCST() {
									return cST;
								}

								public void setCST(String value) {
									this.cST = value;
								}

							}

							// Holds the fields of both PISAliq and PISQtde; propOrder writes vBC
							// and pPIS before qBCProd and vAliqProd, and only the non-null ones
							// are written.
							@XmlAccessorType(XmlAccessType.FIELD)
							@XmlType(name = "", propOrder = {"cST", "vBC", "pPIS", "qBCProd", "vAliqProd", "vPIS"})
							public static class PISOutr {

								@XmlElement(name = "CST")
								protected String cST;

								@XmlElement(name = "vBC")
								protected String vBC;

								@XmlElement(name = "pPIS")
								protected String pPIS;

								@XmlElement(name = "qBCProd")
								protected String qBCProd;

								@XmlElement(name = "vAliqProd")
								protected String vAliqProd;

								@XmlElement(name = "vPIS")
								protected String vPIS;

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

								public String getPPIS() {
									return pPIS;
								}

								public void setPPIS(String value) {
									this.pPIS = value;
								}

								// As in PISQtde, qBCProd can be set but not read back.
								public void setQBCProd(String value) {
									this.qBCProd = value;
								}

								public String getVAliqProd() {
									return vAliqProd;
								}

								public void setVAliqProd(String value) {
									this.vAliqProd = value;
								}

								public String getVPIS() {
									return vPIS;
								}

								public void setVPIS(String value) {
									this.vPIS = value;
								}

							}

						}

						// Has no CST; it sits beside PIS in Imposto rather than inside it, with
						// only a base, a rate and a value.
						@XmlAccessorType(XmlAccessType.FIELD)
						@XmlType(name = "", propOrder = {"vBC", "pPIS", "vPIS"})
						public static class PISST {

							@XmlElement(name = "vBC")
							protected String vBC;

							@XmlElement(name = "pPIS")
							protected String pPIS;

							@XmlElement(name = "vPIS")
							protected String vPIS;

							public String getVBC() {
								return vBC;
							}

							public void setVBC(String value) {
								this.vBC = value;
							}

							public String getPPIS() {
								return pPIS;
							}

							public void setPPIS(String value) {
								this.pPIS = value;
							}

							public String getVPIS() {
								return vPIS;
							}

							public void setVPIS(String value) {
								this.vPIS = value;
							}

						}

						// Mirrors PIS group for group under COFINS tags; here COFINSNT and
						// COFINSSN have only setters, so neither can be read back.
						@XmlAccessorType(XmlAccessType.FIELD)
						@XmlType(name = "", propOrder = {"cOFINSAliq", "cOFINSQtde", "cOFINSNT", "cOFINSSN", "cOFINSOutr"})
						public static class COFINS {

							@XmlElement(name = "COFINSAliq")
							protected COFINSAliq cOFINSAliq;

							@XmlElement(name = "COFINSQtde")
							protected COFINSQtde cOFINSQtde;

							@XmlElement(name = "COFINSNT")
							protected COFINSNT cOFINSNT;

							@XmlElement(name = "COFINSSN")
							protected COFINSSN cOFINSSN;

							@XmlElement(name = "COFINSOutr")
							protected COFINSOutr cOFINSOutr;

							public COFINSAliq getCOFINSAliq() {
								return cOFINSAliq;
							}

							public void setCOFINSAliq(COFINSAliq value) {
								this.cOFINSAliq = value;
							}

							public COFINSQtde getCOFINSQtde() {
								return cOFINSQtde;
							}

							public void setCOFINSQtde(COFINSQtde value) {
								this.cOFINSQtde = value;
							}

							public void setCOFINSNT(COFINSNT value) {
								this.cOFINSNT = value;
							}

							public void setCOFINSSN(COFINSSN value) {
								this.cOFINSSN = value;
							}

							public COFINSOutr getCOFINSOutr() {
								return cOFINSOutr;
							}

							public void setCOFINSOutr(COFINSOutr value) {
								this.cOFINSOutr = value;
							}

							// Same shape as PISAliq; pCOFINS has only a setter, so this rate can't
							// be read back.
							@XmlAccessorType(XmlAccessType.FIELD)
							@XmlType(name = "", propOrder = {"cST", "vBC", "pCOFINS", "vCOFINS"})
							public static class COFINSAliq {

								@XmlElement(name = "CST")
								protected String cST;

								@XmlElement(name = "vBC")
								protected String vBC;

								@XmlElement(name = "pCOFINS")
								protected String pCOFINS;

								@XmlElement(name = "vCOFINS")
								protected String vCOFINS;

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

								public void setPCOFINS(String value) {
									this.pCOFINS = value;
								}

								public String getVCOFINS() {
									return vCOFINS;
								}

							}

							// Same shape as PISQtde; qBCProd is write-only here.
							@XmlAccessorType(XmlAccessType.FIELD)
							@XmlType(name = "", propOrder = {"cST", "qBCProd", "vAliqProd", "vCOFINS"})
							public static class COFINSQtde {

								@XmlElement(name = "CST")
								protected String cST;

								@XmlElement(name = "qBCProd")
								protected String qBCProd;

								@XmlElement(name = "vAliqProd")
								protected String vAliqProd;

								@XmlElement(name = "vCOFINS")
								protected String vCOFINS;

								public String getCST() {
									return cST;
								}

								public void setCST(String value) {
									this.cST = value;
								}

								public void setQBCProd(String value) {
									this.qBCProd = value;
								}

								public String getVAliqProd() {
									return vAliqProd;
								}

								public void setVAliqProd(String value) {
									this.vAliqProd = value;
								}

								public String getVCOFINS() {
									return vCOFINS;
								}

							}

							// A single CST element, the same shape as COFINSSN below.
							@XmlAccessorType(XmlAccessType.FIELD)
							@XmlType(name = "", propOrder = {"cST"})
							public static class COFINSNT {

								@XmlElement(name = "CST")
								protected String cST;

								public String getCST() {
									return cST;
								}

								public void setCST(String value) {
									this.cST = value;
								}

							}

							@XmlAccessorType(XmlAccessType.FIELD)
							@XmlType(name = "", propOrder = {"cST"})
							public static class COFINSSN {

								@XmlElement(name = "CST")
								protected String cST;

								public String getCST() {
									return cST;
								}

								public void setCST(String value) {
									this.cST = value;
								}

							}

							// Mirrors PISOutr, with vBC and pCOFINS ordered before qBCProd and
							// vAliqProd; pCOFINS and qBCProd have no getters.
							@XmlAccessorType(XmlAccessType.FIELD)
							@XmlType(name = "", propOrder = {"cST", "vBC", "pCOFINS", "qBCProd", "vAliqProd", "vCOFINS"})
							public static class COFINSOutr {

								@XmlElement(name = "CST")
								protected String cST;

								@XmlElement(name = "vBC")
								protected String vBC;

								@XmlElement(name = "pCOFINS")
								protected String pCOFINS;

								@XmlElement(name = "qBCProd")
								protected String qBCProd;

								@XmlElement(name = "vAliqProd")
								protected String vAliqProd;

								@XmlElement(name = "vCOFINS")
								protected String vCOFINS;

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

								public void setPCOFINS(String value) {
									this.pCOFINS = value;
								}

								public void setQBCProd(String value) {
									this.qBCProd = value;
								}

								public String getVAliqProd() {
									return vAliqProd;
								}

								public void setVAliqProd(String value) {
									this.vAliqProd = value;
								}

								public String getVCOFINS() {
									return vCOFINS;
								}

							}

						}

						// Mirrors PISST with COFINS tags; pCOFINS is write-only here.
						@XmlAccessorType(XmlAccessType.FIELD)
						@XmlType(name = "", propOrder = {"vBC", "pCOFINS", "vCOFINS"})
						public static class COFINSST {

							@XmlElement(name = "vBC")
							protected String vBC;

							@XmlElement(name = "pCOFINS")
							protected String pCOFINS;

							@XmlElement(name = "vCOFINS")
							protected String vCOFINS;

							public String getVBC() {
								return vBC;
							}

							public void setVBC(String value) {
								this.vBC = value;
							}

							public void setPCOFINS(String value) {
								this.pCOFINS = value;
							}

							public String getVCOFINS() {
								return vCOFINS;
							}

						}

					}

				}

				// Accessors split this group: ICMSTot and vCFe can only be read, while DescAcrEntr
				// and vCFeLei12741 can only be set.
				@XmlAccessorType(XmlAccessType.FIELD)
				@XmlType(name = "", propOrder = {"iCMSTot", "vCFe", "descAcrEntr", "vCFeLei12741"})
				public static class Total {

					@XmlElement(name = "ICMSTot")
					protected ICMSTot iCMSTot;

					@XmlElement(name = "vCFe")
					protected String vCFe;

					// Sits between vCFe and vCFeLei12741 in the output, as propOrder places it.
					@XmlElement(name = "DescAcrEntr")
					protected DescAcrEntr descAcrEntr;

					@XmlElement(name = "vCFeLei12741")
					protected String vCFeLei12741;

					public ICMSTot getICMSTot() {
						return iCMSTot;
					}

					public String getVCFe() {
						return vCFe;
					}

					public void setDescAcrEntr(DescAcrEntr value) {
						this.descAcrEntr = value;
					}

					public void setVCFeLei12741(String value) {
						this.vCFeLei12741 = value;
					}

					// Eight totals in a fixed order; vCOFINS, vPISST and vCOFINSST have getters
					// only, the other five both getters and setters.
					@XmlAccessorType(XmlAccessType.FIELD)
					@XmlType(name = "", propOrder = {"vICMS", "vProd", "vDesc", "vPIS", "vCOFINS", "vPISST", "vCOFINSST", "vOutro"})
					public static class ICMSTot {

						@XmlElement(name = "vICMS")
						protected String vICMS;

						@XmlElement(name = "vProd")
						protected String vProd;

						@XmlElement(name = "vDesc")
						protected String vDesc;

						@XmlElement(name = "vPIS")
						protected String vPIS;

						@XmlElement(name = "vCOFINS")
						protected String vCOFINS;

						@XmlElement(name = "vPISST")
						protected String vPISST;

						@XmlElement(name = "vCOFINSST")
						protected String vCOFINSST;

						@XmlElement(name = "vOutro")
						protected String vOutro;

						public String getVICMS() {
							return vICMS;
						}

						public void setVICMS(String value) {
							this.vICMS = value;
						}

						public String getVProd() {
							return vProd;
						}

						public void setVProd(String value) {
							this.vProd = value;
						}

						public String getVDesc() {
							return vDesc;
						}

						public void setVDesc(String value) {
							this.vDesc = value;
						}

						public String getVPIS() {
							return vPIS;
						}

						public void setVPIS(String value) {
							this.vPIS = value;
						}

						public String getVCOFINS() {
							return vCOFINS;
						}

						public String getVPISST() {
							return vPISST;
						}

						public String getVCOFINSST() {
							return vCOFINSST;
						}

						public String getVOutro() {
							return vOutro;
						}

						public void setVOutro(String value) {
							this.vOutro = value;
						}

					}

					// Both fields are write-only; if the object is set but both fields stay null,
					// JAXB still writes an empty <DescAcrEntr/>.
					@XmlAccessorType(XmlAccessType.FIELD)
					@XmlType(name = "", propOrder = {"vDescSubtot", "vAcresSubtot"})
					public static class DescAcrEntr {

						@XmlElement(name = "vDescSubtot")
						protected String vDescSubtot;

						@XmlElement(name = "vAcresSubtot")
						protected String vAcresSubtot;

						public void setVDescSubtot(String value) {
							this.vDescSubtot = value;
						}

						public void setVAcresSubtot(String value) {
							this.vAcresSubtot = value;
						}

					}

				}

				// Payments: one <MP> per entry, followed by vTroco, which this class lets callers
				// read but not set.
				@XmlAccessorType(XmlAccessType.FIELD)
				@XmlType(name = "", propOrder = {"mP", "vTroco"})
				public static class Pgto {

					@XmlElement(name = "MP")
					protected List<MP> mP;

					@XmlElement(name = "vTroco")
					protected String vTroco;

					// Lazily created like the other lists, so callers append payment entries to
					// the returned list.
					public List<MP> getMP() {
						if (mP == null) {
							mP = new ArrayList<MP>();
						}
						return mP;
					}

					public String getVTroco() {
						return vTroco;
					}

					// All three MP fields have only setters; a null cAdmC is simply left out, so
					// entries without it stay valid XML.
					@XmlAccessorType(XmlAccessType.FIELD)
					@XmlType(name = "", propOrder = {"cMP", "vMP", "cAdmC"})
					public static class MP {

						@XmlElement(name = "cMP")
						protected String cMP;

						@XmlElement(name = "vMP")
						protected String vMP;

						@XmlElement(name = "cAdmC")
						protected String cAdmC;

						public void setCMP(String value) {
							this.cMP = value;
						}

						public void setVMP(String value) {
							this.vMP = value;
						}

						public void setCAdmC(String value) {
							this.cAdmC = value;
						}

					}

				}

				// A single optional text element; a null infCpl writes an empty <infAdic/> if the
				// object itself is set.
				@XmlAccessorType(XmlAccessType.FIELD)
				@XmlType(name = "", propOrder = {"infCpl"})
				public static class InfAdic {

					@XmlElement(name = "infCpl")
					protected String infCpl;

					public String getInfCpl() {
						return infCpl;
					}

					public void setInfCpl(String value) {
						this.infCpl = value;
					}

				}

			}

		}

	}

}
