/*
 * Models the full document as a JAXB tree rooted at MDFe. infMDFe holds the groups ide, emit,
 * infModal, infDoc, seg, prodPred, tot, infAdic and infRespTec in that order, and infMDFeSupl
 * follows it. Each nested static class is an anonymous XML type bound by field, so JAXB ignores
 * the accessors and drops any null field from the output. Repeating groups are Lists created
 * lazily by their getters, with no setters: callers add items to the returned live list, and an
 * empty list emits nothing. All leaf values are strings written verbatim, apart from the TUf
 * fields.
 */
package br.com.velvonor.ecf.dominio.modelo.mdfe.sefaz;

import br.com.velvonor.ecf.dominio.modelo.sefaz.TUf;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * MDF-e modelo 58 (leiaute 3.00). conteudoXml guarda o XML assinado e não vai para o documento.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TMDFe", propOrder = {"infMDFe", "infMDFeSupl"})
@XmlRootElement(name = "MDFe")
public class TMDFe {

	// infMDFe is written before infMDFeSupl because propOrder says so, not because of the order in
	// which the fields are declared.
	@XmlElement(name = "infMDFe")
	protected InfMDFe infMDFe;

	// An InfMDFeSupl instance is marshalled as an empty infMDFeSupl element when set and omitted
	// when null.
	@XmlElement(name = "infMDFeSupl")
	protected InfMDFeSupl infMDFeSupl;

	// JAXB never touches a transient field, so after unmarshalling this is null until code sets
	// it.
	@XmlTransient
	protected String conteudoXml;

	public InfMDFe getInfMDFe() {
		return infMDFe;
	}

	public void setInfMDFe(InfMDFe value) {
		this.infMDFe = value;
	}

	public InfMDFeSupl getInfMDFeSupl() {
		return infMDFeSupl;
	}

	public void setInfMDFeSupl(InfMDFeSupl value) {
		this.infMDFeSupl = value;
	}

	public String getConteudoXml() {
		return conteudoXml;
	}

	public void setConteudoXml(String value) {
		this.conteudoXml = value;
	}

	// propOrder fixes the sequence of the nine child groups regardless of how they are filled;
	// versao and Id go on the infMDFe element as attributes.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {"ide", "emit", "infModal", "infDoc", "seg", "prodPred", "tot", "infAdic", "infRespTec"})
	public static class InfMDFe {

		@XmlElement(name = "ide")
		protected Ide ide;

		@XmlElement(name = "emit")
		protected Emit emit;

		@XmlElement(name = "infModal")
		protected InfModal infModal;

		@XmlElement(name = "infDoc")
		protected InfDoc infDoc;

		// seg is a List, so each Seg becomes its own repeated seg element, in list order, between
		// infDoc and prodPred; for example, two entries give two consecutive seg elements.
		@XmlElement(name = "seg")
		protected List<Seg> seg;

		@XmlElement(name = "prodPred")
		protected ProdPred prodPred;

		@XmlElement(name = "tot")
		protected Tot tot;

		@XmlElement(name = "infAdic")
		protected InfAdic infAdic;

		@XmlElement(name = "infRespTec")
		protected TRespTec infRespTec;

		@XmlAttribute(name = "versao", required = true)
		protected String versao;

		// The XML attribute is named Id while the field is id; as an attribute it is not, and must
		// not be, listed in propOrder.
		@XmlAttribute(name = "Id", required = true)
		protected String id;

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

		public InfModal getInfModal() {
			return infModal;
		}

		public void setInfModal(InfModal value) {
			this.infModal = value;
		}

		public InfDoc getInfDoc() {
			return infDoc;
		}

		public void setInfDoc(InfDoc value) {
			this.infDoc = value;
		}

		// Creates the list on the first call, so it never returns null; the list is live, and
		// adding to it is the only way to supply seg entries.
		public List<Seg> getSeg() {
			if (seg == null) {
				seg = new ArrayList<Seg>();
			}
			return seg;
		}

		public ProdPred getProdPred() {
			return prodPred;
		}

		public void setProdPred(ProdPred value) {
			this.prodPred = value;
		}

		public void setTot(Tot value) {
			this.tot = value;
		}

		public InfAdic getInfAdic() {
			return infAdic;
		}

		public void setInfAdic(InfAdic value) {
			this.infAdic = value;
		}

		public TRespTec getInfRespTec() {
			return infRespTec;
		}

		public void setInfRespTec(TRespTec value) {
			this.infRespTec = value;
		}

		public String getVersao() {
			return versao;
		}

		public void setVersao(String value) {
			this.versao = value;
		}

		public String getId() {
			return id;
		}

		public void setId(String value) {
			this.id = value;
		}

		// Nineteen children in a fixed order. The two lists infMunCarrega and infPercurso sit
		// between UFFim and dhIniViagem, so their items appear there in list order.
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = {"cUF", "tpAmb", "tpEmit", "tpTransp", "mod", "serie", "nMDF", "cMDF", "cDV", "modal", "dhEmi", "tpEmis", "procEmi", "verProc", "uFIni", "uFFim", "infMunCarrega", "infPercurso", "dhIniViagem"})
		public static class Ide {

			@XmlElement(name = "cUF")
			protected String cUF;

			@XmlElement(name = "tpAmb")
			protected String tpAmb;

			@XmlElement(name = "tpEmit")
			protected String tpEmit;

			@XmlElement(name = "tpTransp")
			protected String tpTransp;

			@XmlElement(name = "mod")
			protected String mod;

			@XmlElement(name = "serie")
			protected String serie;

			@XmlElement(name = "nMDF")
			protected String nMDF;

			@XmlElement(name = "cMDF")
			protected String cMDF;

			@XmlElement(name = "cDV")
			protected String cDV;

			@XmlElement(name = "modal")
			protected String modal;

			@XmlElement(name = "dhEmi")
			protected String dhEmi;

			@XmlElement(name = "tpEmis")
			protected String tpEmis;

			@XmlElement(name = "procEmi")
			protected String procEmi;

			@XmlElement(name = "verProc")
			protected String verProc;

			// UFIni and UFFim hold TUf values rather than strings; the element names keep the
			// upper-case UF prefix while the fields start with uF.
			@XmlElement(name = "UFIni")
			protected TUf uFIni;

			@XmlElement(name = "UFFim")
			protected TUf uFFim;

			@XmlElement(name = "infMunCarrega")
			protected List<InfMunCarrega> infMunCarrega;

			@XmlElement(name = "infPercurso")
			protected List<InfPercurso> infPercurso;

			// dhIniViagem comes last in propOrder, after every infPercurso entry, even when those
			// lists are empty.
			@XmlElement(name = "dhIniViagem")
			protected String dhIniViagem;

			public String getCUF() {
				return cUF;
			}

			public void setCUF(String value) {
				this.cUF = value;
			}

			public String getTpAmb() {
				return tpAmb;
			}

			public void setTpAmb(String value) {
				this.tpAmb = value;
			}

			public void setTpEmit(String value) {
				this.tpEmit = value;
			}

			public void setTpTransp(String value) {
				this.tpTransp = value;
			}

			public String getMod() {
				return mod;
			}

			public void setMod(String value) {
				this.mod = value;
			}

			public String getSerie() {
				return serie;
			}

			public void setSerie(String value) {
				this.serie = value;
			}

			public void setNMDF(String value) {
				this.nMDF = value;
			}

			public void setCMDF(String value) {
				this.cMDF = value;
			}

			public void setCDV(String value) {
				this.cDV = value;
			}

			public String getModal() {
				return modal;
			}

			public void setModal(String value) {
				this.modal = value;
			}

			public String getDhEmi() {
				return dhEmi;
			}

			public void setDhEmi(String value) {
				this.dhEmi = value;
			}

			public void setTpEmis(String value) {
				this.tpEmis = value;
			}

			public void setProcEmi(String value) {
				this.procEmi = value;
			}

			public void setVerProc(String value) {
				this.verProc = value;
			}

			public void setUFIni(TUf value) {
				this.uFIni = value;
			}

			public void setUFFim(TUf value) {
				this.uFFim = value;
			}

			// Lazily created like the other list getters; each InfMunCarrega added becomes one
			// infMunCarrega element, so three additions give three elements in insertion order.
			public List<InfMunCarrega> getInfMunCarrega() {
				if (infMunCarrega == null) {
					infMunCarrega = new ArrayList<InfMunCarrega>();
				}
				return infMunCarrega;
			}

			// Each InfPercurso added yields one infPercurso element holding a single UFPer child;
			// an empty list writes none.
			public List<InfPercurso> getInfPercurso() {
				if (infPercurso == null) {
					infPercurso = new ArrayList<InfPercurso>();
				}
				return infPercurso;
			}

			public void setDhIniViagem(String value) {
				this.dhIniViagem = value;
			}

			// Pairs cMunCarrega and xMunCarrega, written in that order; both are plain strings set
			// only through the setters.
			@XmlAccessorType(XmlAccessType.FIELD)
			@XmlType(name = "", propOrder = {"cMunCarrega", "xMunCarrega"})
			public static class InfMunCarrega {

				@XmlElement(name = "cMunCarrega")
				protected String cMunCarrega;

				@XmlElement(name = "xMunCarrega")
				protected String xMunCarrega;

				public void setCMunCarrega(String value) {
					this.cMunCarrega = value;
				}

				public void setXMunCarrega(String value) {
					this.xMunCarrega = value;
				}

			}

			// Holds a single TUf value, marshalled as the UFPer element.
			@XmlAccessorType(XmlAccessType.FIELD)
			@XmlType(name = "", propOrder = {"uFPer"})
			public static class InfPercurso {

				@XmlElement(name = "UFPer")
				protected TUf uFPer;

				public void setUFPer(TUf value) {
					this.uFPer = value;
				}

			}

		}

		// propOrder places CNPJ before CPF; JAXB writes whichever of the two fields are non-null,
		// so leaving one null yields a single identifier element.
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = {"cNPJ", "cPF", "iE", "xNome", "xFant", "enderEmit"})
		public static class Emit {

			@XmlElement(name = "CNPJ")
			protected String cNPJ;

			@XmlElement(name = "CPF")
			protected String cPF;

			@XmlElement(name = "IE")
			protected String iE;

			@XmlElement(name = "xNome")
			protected String xNome;

			@XmlElement(name = "xFant")
			protected String xFant;

			// enderEmit is a TEndeEmi from this package, whose own propOrder decides the order of
			// the address elements.
			@XmlElement(name = "enderEmit")
			protected TEndeEmi enderEmit;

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

			public String getIE() {
				return iE;
			}

			public void setIE(String value) {
				this.iE = value;
			}

			public String getXNome() {
				return xNome;
			}

			public void setXNome(String value) {
				this.xNome = value;
			}

			public String getXFant() {
				return xFant;
			}

			public void setXFant(String value) {
				this.xFant = value;
			}

			public TEndeEmi getEnderEmit() {
				return enderEmit;
			}

			public void setEnderEmit(TEndeEmi value) {
				this.enderEmit = value;
			}

		}

		/**
		 * O modal rodoviário (rodo). Tem elemento raiz para o grupo poder ser marshalled sozinho.
		 */
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = {"rodo"})
		@XmlRootElement(name = "infModal")
		public static class InfModal {

			// rodo is the only child element of infModal, and versaoModal is written as an
			// attribute on the same element.
			@XmlElement(name = "rodo")
			protected Rodo rodo;

			// versaoModal belongs to infModal and is independent of the versao attribute on
			// infMDFe.
			@XmlAttribute(name = "versaoModal", required = true)
			protected String versaoModal;

			public Rodo getRodo() {
				return rodo;
			}

			public void setRodo(Rodo value) {
				this.rodo = value;
			}

			public String getVersaoModal() {
				return versaoModal;
			}

			public void setVersaoModal(String value) {
				this.versaoModal = value;
			}

			// Groups infANTT, veicTracao and any number of veicReboque elements, written in that
			// order.
			@XmlAccessorType(XmlAccessType.FIELD)
			@XmlType(name = "", propOrder = {"infANTT", "veicTracao", "veicReboque"})
			public static class Rodo {

				@XmlElement(name = "infANTT")
				protected InfANTT infANTT;

				@XmlElement(name = "veicTracao")
				protected VeicTracao veicTracao;

				// Each VeicReboque added through getVeicReboque becomes one veicReboque element
				// placed after veicTracao.
				@XmlElement(name = "veicReboque")
				protected List<VeicReboque> veicReboque;

				public InfANTT getInfANTT() {
					return infANTT;
				}

				public void setInfANTT(InfANTT value) {
					this.infANTT = value;
				}

				public VeicTracao getVeicTracao() {
					return veicTracao;
				}

				public void setVeicTracao(VeicTracao value) {
					this.veicTracao = value;
				}

				// Returns the live list, created on the first call, so additions show up the next
				// time the document is marshalled.
				public List<VeicReboque> getVeicReboque() {
					if (veicReboque == null) {
						veicReboque = new ArrayList<VeicReboque>();
					}
					return veicReboque;
				}

				// Writes RNTRC first, then every infCIOT entry, then valePed, then every
				// infContratante entry; a null valePed or an empty list simply drops that part.
				@XmlAccessorType(XmlAccessType.FIELD)
				@XmlType(name = "", propOrder = {"rNTRC", "infCIOT", "valePed", "infContratante"})
				public static class InfANTT {

					// Element RNTRC is upper-case while the field is rNTRC; propOrder uses the
					// field spelling.
					@XmlElement(name = "RNTRC")
					protected String rNTRC;

					@XmlElement(name = "infCIOT")
					protected List<InfCIOT> infCIOT;

					@XmlElement(name = "valePed")
					protected ValePed valePed;

					@XmlElement(name = "infContratante")
					protected List<InfContratante> infContratante;

					public String getRNTRC() {
						return rNTRC;
					}

					public void setRNTRC(String value) {
						this.rNTRC = value;
					}

					// Lazy list getter; an empty list means no infCIOT elements at all.
					public List<InfCIOT> getInfCIOT() {
						if (infCIOT == null) {
							infCIOT = new ArrayList<InfCIOT>();
						}
						return infCIOT;
					}

					public void setValePed(ValePed value) {
						this.valePed = value;
					}

					// Each InfContratante appended becomes one infContratante element after
					// valePed.
					public List<InfContratante> getInfContratante() {
						if (infContratante == null) {
							infContratante = new ArrayList<InfContratante>();
						}
						return infContratante;
					}

					// propOrder writes CIOT, then CPF, then CNPJ; a null CPF or CNPJ is left out.
					@XmlAccessorType(XmlAccessType.FIELD)
					@XmlType(name = "", propOrder = {"cIOT", "cPF", "cNPJ"})
					public static class InfCIOT {

						@XmlElement(name = "CIOT")
						protected String cIOT;

						@XmlElement(name = "CPF")
						protected String cPF;

						@XmlElement(name = "CNPJ")
						protected String cNPJ;

						public void setCIOT(String value) {
							this.cIOT = value;
						}

						public String getCPF() {
							return cPF;
						}

						public void setCPF(String value) {
							this.cPF = value;
						}

						public String getCNPJ() {
							return cNPJ;
						}

						public void setCNPJ(String value) {
							this.cNPJ = value;
						}

					}

					// Every disp entry is written before categCombVeic, each as its own disp
					// element.
					@XmlAccessorType(XmlAccessType.FIELD)
					@XmlType(name = "", propOrder = {"disp", "categCombVeic"})
					public static class ValePed {

						@XmlElement(name = "disp")
						protected List<Disp> disp;

						@XmlElement(name = "categCombVeic")
						protected String categCombVeic;

						// Lazily created; disp entries can only be supplied by adding to this
						// list.
						public List<Disp> getDisp() {
							if (disp == null) {
								disp = new ArrayList<Disp>();
							}
							return disp;
						}

						public String getCategCombVeic() {
							return categCombVeic;
						}

						public void setCategCombVeic(String value) {
							this.categCombVeic = value;
						}

						// Five string children written in the order CNPJForn, CNPJPg, CPFPg,
						// nCompra, vValePed; vValePed goes out exactly as set, so the caller does
						// any number formatting.
						@XmlAccessorType(XmlAccessType.FIELD)
						@XmlType(name = "", propOrder = {"cNPJForn", "cNPJPg", "cPFPg", "nCompra", "vValePed"})
						public static class Disp {

							@XmlElement(name = "CNPJForn")
							protected String cNPJForn;

							@XmlElement(name = "CNPJPg")
							protected String cNPJPg;

							@XmlElement(name = "CPFPg")
							protected String cPFPg;

							@XmlElement(name = "nCompra")
							protected String nCompra;

							@XmlElement(name = "vValePed")
							protected String vValePed;

							public void setCNPJForn(String value) {
								this.cNPJForn = value;
							}

							public void setCNPJPg(String value) {
								this.cNPJPg = value;
							}

							public void setCPFPg(String value) {
								this.cPFPg = value;
							}

							public void setNCompra(String value) {
								this.nCompra = value;
							}

							public void setVValePed(String value) {
								this.vValePed = value;
							}

						}

					}

					// Four string children written in the order xNome, CPF, CNPJ, idEstrangeiro;
					// unset ones are omitted.
					@XmlAccessorType(XmlAccessType.FIELD)
					@XmlType(name = "", propOrder = {"xNome", "cPF", "cNPJ", "idEstrangeiro"})
					public static class InfContratante {

						@XmlElement(name = "xNome")
						protected String xNome;

						@XmlElement(name = "CPF")
						protected String cPF;

						@XmlElement(name = "CNPJ")
						protected String cNPJ;

						@XmlElement(name = "idEstrangeiro")
						protected String idEstrangeiro;

						public String getXNome() {
							return xNome;
						}

						public void setXNome(String value) {
							this.xNome = value;
						}

						public String getCPF() {
							return cPF;
						}

						public void setCPF(String value) {
							this.cPF = value;
						}

						public String getCNPJ() {
							return cNPJ;
						}

						public void setCNPJ(String value) {
							this.cNPJ = value;
						}

						public String getIdEstrangeiro() {
							return idEstrangeiro;
						}

						public void setIdEstrangeiro(String value) {
							this.idEstrangeiro = value;
						}

					}

				}

				// Eleven children in fixed order. The condutor list sits between prop and tpRod,
				// so every Condutor entry is written there, and UF comes last.
				@XmlAccessorType(XmlAccessType.FIELD)
				@XmlType(name = "", propOrder = {"cInt", "placa", "rENAVAM", "tara", "capKG", "capM3", "prop", "condutor", "tpRod", "tpCar", "uF"})
				public static class VeicTracao {

					@XmlElement(name = "cInt")
					protected String cInt;

					@XmlElement(name = "placa")
					protected String placa;

					@XmlElement(name = "RENAVAM")
					protected String rENAVAM;

					// tara, capKG and capM3 are strings, so numeric values must be formatted by
					// the caller before they are set.
					@XmlElement(name = "tara")
					protected String tara;

					@XmlElement(name = "capKG")
					protected String capKG;

					@XmlElement(name = "capM3")
					protected String capM3;

					// The type here is VeicTracao.Prop; VeicReboque declares its own separate Prop
					// class, so an instance of one cannot be passed to the other's setProp.
					@XmlElement(name = "prop")
					protected Prop prop;

					@XmlElement(name = "condutor")
					protected List<Condutor> condutor;

					@XmlElement(name = "tpRod")
					protected String tpRod;

					@XmlElement(name = "tpCar")
					protected String tpCar;

					// UF holds a TUf value and is the last child of veicTracao.
					@XmlElement(name = "UF")
					protected TUf uF;

					public void setCInt(String value) {
						this.cInt = value;
					}

					public String getPlaca() {
						return placa;
					}

					public void setPlaca(String value) {
						this.placa = value;
					}

					public void setRENAVAM(String value) {
						this.rENAVAM = value;
					}

					public String getTara() {
						return tara;
					}

					public void setTara(String value) {
						this.tara = value;
					}

					public void setCapKG(String value) {
						this.capKG = value;
					}

					public void setCapM3(String value) {
						this.capM3 = value;
					}

					public void setProp(Prop value) {
						this.prop = value;
					}

					// Lazy list; each Condutor appended becomes a condutor element with xNome and
					// CPF, written between prop and tpRod.
					public List<Condutor> getCondutor() {
						if (condutor == null) {
							condutor = new ArrayList<Condutor>();
						}
						return condutor;
					}

					public void setTpRod(String value) {
						this.tpRod = value;
					}

					public void setTpCar(String value) {
						this.tpCar = value;
					}

					public TUf getUF() {
						return uF;
					}

					public void setUF(TUf value) {
						this.uF = value;
					}

					// Children go out in the order CPF, CNPJ, RNTRC, xNome, IE, UF, tpProp; unset
					// fields are dropped from the output.
					@XmlAccessorType(XmlAccessType.FIELD)
					@XmlType(name = "", propOrder = {"cPF", "cNPJ", "rNTRC", "xNome", "iE", "uF", "tpProp"})
					public static class Prop {

						@XmlElement(name = "CPF")
						protected String cPF;

						@XmlElement(name = "CNPJ")
						protected String cNPJ;

						@XmlElement(name = "RNTRC")
						protected String rNTRC;

						@XmlElement(name = "xNome")
						protected String xNome;

						@XmlElement(name = "IE")
						protected String iE;

						@XmlElement(name = "UF")
						protected TUf uF;

						@XmlElement(name = "tpProp")
						protected String tpProp;

						public String getCPF() {
							return cPF;
						}

						public void setCPF(String value) {
							this.cPF = value;
						}

						public String getCNPJ() {
							return cNPJ;
						}

						public void setCNPJ(String value) {
							this.cNPJ = value;
						}

						public String getRNTRC() {
							return rNTRC;
						}

						public void setRNTRC(String value) {
							this.rNTRC = value;
						}

						public String getXNome() {
							return xNome;
						}

						public void setXNome(String value) {
							this.xNome = value;
						}

						public String getIE() {
							return iE;
						}

						public void setIE(String value) {
							this.iE = value;
						}

						public TUf getUF() {
							return uF;
						}

						public void setUF(TUf value) {
							this.uF = value;
						}

						public void setTpProp(String value) {
							this.tpProp = value;
						}

					}

					// Only two children, xNome then CPF; the order comes from propOrder, not from
					// field order.
					@XmlAccessorType(XmlAccessType.FIELD)
					@XmlType(name = "", propOrder = {"xNome", "cPF"})
					public static class Condutor {

						@XmlElement(name = "xNome")
						protected String xNome;

						@XmlElement(name = "CPF")
						protected String cPF;

						public String getXNome() {
							return xNome;
						}

						public void setXNome(String value) {
							this.xNome = value;
						}

						public String getCPF() {
							return cPF;
						}

						public void setCPF(String value) {
							this.cPF = value;
						}

					}

				}

				// Same layout as VeicTracao minus condutor and tpRod: nine children ending in
				// tpCar and UF.
				@XmlAccessorType(XmlAccessType.FIELD)
				@XmlType(name = "", propOrder = {"cInt", "placa", "rENAVAM", "tara", "capKG", "capM3", "prop", "tpCar", "uF"})
				public static class VeicReboque {

					@XmlElement(name = "cInt")
					protected String cInt;

					@XmlElement(name = "placa")
					protected String placa;

					@XmlElement(name = "RENAVAM")
					protected String rENAVAM;

					@XmlElement(name = "tara")
					protected String tara;

					@XmlElement(name = "capKG")
					protected String capKG;

					@XmlElement(name = "capM3")
					protected String capM3;

					// Typed as VeicReboque.Prop, a class distinct from VeicTracao.Prop despite
					// identical fields and propOrder.
					@XmlElement(name = "prop")
					protected Prop prop;

					@XmlElement(name = "tpCar")
					protected String tpCar;

					@XmlElement(name = "UF")
					protected TUf uF;

					public void setCInt(String value) {
						this.cInt = value;
					}

					public String getPlaca() {
						return placa;
					}

					public void setPlaca(String value) {
						this.placa = value;
					}

					public void setRENAVAM(String value) {
						this.rENAVAM = value;
					}

					public String getTara() {
						return tara;
					}

					public void setTara(String value) {
						this.tara = value;
					}

					public void setCapKG(String value) {
						this.capKG = value;
					}

					public void setCapM3(String value) {
						this.capM3 = value;
					}

					public void setProp(Prop value) {
						this.prop = value;
					}

					public void setTpCar(String value) {
						this.tpCar = value;
					}

					public TUf getUF() {
						return uF;
					}

					public void setUF(TUf value) {
						this.uF = value;
					}

					// Repeats VeicTracao.Prop field for field; a change to the prop layout has to
					// be made in both classes to keep the two prop elements alike.
					@XmlAccessorType(XmlAccessType.FIELD)
					@XmlType(name = "", propOrder = {"cPF", "cNPJ", "rNTRC", "xNome", "iE", "uF", "tpProp"})
					public static class Prop {

						@XmlElement(name = "CPF")
						protected String cPF;

						@XmlElement(name = "CNPJ")
						protected String cNPJ;

						@XmlElement(name = "RNTRC")
						protected String rNTRC;

						@XmlElement(name = "xNome")
						protected String xNome;

						@XmlElement(name = "IE")
						protected String iE;

						@XmlElement(name = "UF")
						protected TUf uF;

						@XmlElement(name = "tpProp")
						protected String tpProp;

						public String getCPF() {
							return cPF;
						}

						public void setCPF(String value) {
							this.cPF = value;
						}

						public String getCNPJ() {
							return cNPJ;
						}

						public void setCNPJ(String value) {
							this.cNPJ = value;
						}

						public String getRNTRC() {
							return rNTRC;
						}

						public void setRNTRC(String value) {
							this.rNTRC = value;
						}

						public String getXNome() {
							return xNome;
						}

						public void setXNome(String value) {
							this.xNome = value;
						}

						public String getIE() {
							return iE;
						}

						public void setIE(String value) {
							this.iE = value;
						}

						public TUf getUF() {
							return uF;
						}

						public void setUF(TUf value) {
							this.uF = value;
						}

						public void setTpProp(String value) {
							this.tpProp = value;
						}

					}

				}

			}

		}

		// Holds only the infMunDescarga list; each entry becomes one infMunDescarga element.
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = {"infMunDescarga"})
		public static class InfDoc {

			@XmlElement(name = "infMunDescarga")
			protected List<InfMunDescarga> infMunDescarga;

			// Returns the live list, created on the first call; if infDoc is set but this list
			// stays empty, JAXB writes an empty infDoc element.
			public List<InfMunDescarga> getInfMunDescarga() {
				if (infMunDescarga == null) {
					infMunDescarga = new ArrayList<InfMunDescarga>();
				}
				return infMunDescarga;
			}

			// Writes cMunDescarga and xMunDescarga, then all infCTe entries, then all infNFe
			// entries, then all infMDFeTransp entries, each list in insertion order.
			@XmlAccessorType(XmlAccessType.FIELD)
			@XmlType(name = "", propOrder = {"cMunDescarga", "xMunDescarga", "infCTe", "infNFe", "infMDFeTransp"})
			public static class InfMunDescarga {

				@XmlElement(name = "cMunDescarga")
				protected String cMunDescarga;

				@XmlElement(name = "xMunDescarga")
				protected String xMunDescarga;

				@XmlElement(name = "infCTe")
				protected List<InfCTe> infCTe;

				@XmlElement(name = "infNFe")
				protected List<InfNFe> infNFe;

				@XmlElement(name = "infMDFeTransp")
				protected List<InfMDFeTransp> infMDFeTransp;

				public void setCMunDescarga(String value) {
					this.cMunDescarga = value;
				}

				public void setXMunDescarga(String value) {
					this.xMunDescarga = value;
				}

				// Lazily created; for example, two InfCTe added here produce two infCTe elements
				// right after xMunDescarga.
				public List<InfCTe> getInfCTe() {
					if (infCTe == null) {
						infCTe = new ArrayList<InfCTe>();
					}
					return infCTe;
				}

				public List<InfNFe> getInfNFe() {
					if (infNFe == null) {
						infNFe = new ArrayList<InfNFe>();
					}
					return infNFe;
				}

				public List<InfMDFeTransp> getInfMDFeTransp() {
					if (infMDFeTransp == null) {
						infMDFeTransp = new ArrayList<InfMDFeTransp>();
					}
					return infMDFeTransp;
				}

				// Writes chCTe first, then SegCodBarra, then any infUnidTransp items of type
				// TUnidadeTransp.
				@XmlAccessorType(XmlAccessType.FIELD)
				@XmlType(name = "", propOrder = {"chCTe", "segCodBarra", "infUnidTransp"})
				public static class InfCTe {

					@XmlElement(name = "chCTe")
					protected String chCTe;

					// The element name SegCodBarra starts with a capital S, while propOrder uses
					// the field name segCodBarra.
					@XmlElement(name = "SegCodBarra")
					protected String segCodBarra;

					@XmlElement(name = "infUnidTransp")
					protected List<TUnidadeTransp> infUnidTransp;

					public String getChCTe() {
						return chCTe;
					}

					public void setChCTe(String value) {
						this.chCTe = value;
					}

					public void setSegCodBarra(String value) {
						this.segCodBarra = value;
					}

					public List<TUnidadeTransp> getInfUnidTransp() {
						if (infUnidTransp == null) {
							infUnidTransp = new ArrayList<TUnidadeTransp>();
						}
						return infUnidTransp;
					}

				}

				// Same shape as InfCTe with chNFe in place of chCTe; the two classes share no
				// code, so edits must be made in each.
				@XmlAccessorType(XmlAccessType.FIELD)
				@XmlType(name = "", propOrder = {"chNFe", "segCodBarra", "infUnidTransp"})
				public static class InfNFe {

					@XmlElement(name = "chNFe")
					protected String chNFe;

					@XmlElement(name = "SegCodBarra")
					protected String segCodBarra;

					@XmlElement(name = "infUnidTransp")
					protected List<TUnidadeTransp> infUnidTransp;

					public String getChNFe() {
						return chNFe;
					}

					public void setChNFe(String value) {
						this.chNFe = value;
					}

					public void setSegCodBarra(String value) {
						this.segCodBarra = value;
					}

					public List<TUnidadeTransp> getInfUnidTransp() {
						if (infUnidTransp == null) {
							infUnidTransp = new ArrayList<TUnidadeTransp>();
						}
						return infUnidTransp;
					}

				}

				// Has no SegCodBarra: only chMDFe followed by the infUnidTransp list.
				@XmlAccessorType(XmlAccessType.FIELD)
				@XmlType(name = "", propOrder = {"chMDFe", "infUnidTransp"})
				public static class InfMDFeTransp {

					@XmlElement(name = "chMDFe")
					protected String chMDFe;

					@XmlElement(name = "infUnidTransp")
					protected List<TUnidadeTransp> infUnidTransp;

					public String getChMDFe() {
						return chMDFe;
					}

					public void setChMDFe(String value) {
						this.chMDFe = value;
					}

					public List<TUnidadeTransp> getInfUnidTransp() {
						if (infUnidTransp == null) {
							infUnidTransp = new ArrayList<TUnidadeTransp>();
						}
						return infUnidTransp;
					}

				}

			}

		}

		// Written as infResp, infSeg, nApol, then one nAver element per string in the nAver list.
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = {"infResp", "infSeg", "nApol", "nAver"})
		public static class Seg {

			@XmlElement(name = "infResp")
			protected InfResp infResp;

			@XmlElement(name = "infSeg")
			protected InfSeg infSeg;

			@XmlElement(name = "nApol")
			protected String nApol;

			@XmlElement(name = "nAver")
			protected List<String> nAver;

			public InfResp getInfResp() {
				return infResp;
			}

			public void setInfResp(InfResp value) {
				this.infResp = value;
			}

			public InfSeg getInfSeg() {
				return infSeg;
			}

			public void setInfSeg(InfSeg value) {
				this.infSeg = value;
			}

			public void setNApol(String value) {
				this.nApol = value;
			}

			// Each string added becomes its own nAver element with that text; duplicates are
			// written as many times as they appear.
			public List<String> getNAver() {
				if (nAver == null) {
					nAver = new ArrayList<String>();
				}
				return nAver;
			}

			// Writes respSeg, CNPJ and CPF in that order; any field left null is omitted.
			@XmlAccessorType(XmlAccessType.FIELD)
			@XmlType(name = "", propOrder = {"respSeg", "cNPJ", "cPF"})
			public static class InfResp {

				@XmlElement(name = "respSeg")
				protected String respSeg;

				@XmlElement(name = "CNPJ")
				protected String cNPJ;

				@XmlElement(name = "CPF")
				protected String cPF;

				public void setRespSeg(String value) {
					this.respSeg = value;
				}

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

			}

			// xSeg is written before CNPJ; either is omitted when null.
			@XmlAccessorType(XmlAccessType.FIELD)
			@XmlType(name = "", propOrder = {"xSeg", "cNPJ"})
			public static class InfSeg {

				@XmlElement(name = "xSeg")
				protected String xSeg;

				@XmlElement(name = "CNPJ")
				protected String cNPJ;

				public void setXSeg(String value) {
					this.xSeg = value;
				}

				public String getCNPJ() {
					return cNPJ;
				}

				public void setCNPJ(String value) {
					this.cNPJ = value;
				}

			}

		}

		// Five children ending in the optional infLotacao group; the elements NCM and cEAN come
		// from fields nCM and cEAN.
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = {"tpCarga", "xProd", "cEAN", "nCM", "infLotacao"})
		public static class ProdPred {

			@XmlElement(name = "tpCarga")
			protected String tpCarga;

			@XmlElement(name = "xProd")
			protected String xProd;

			@XmlElement(name = "cEAN")
			protected String cEAN;

			@XmlElement(name = "NCM")
			protected String nCM;

			@XmlElement(name = "infLotacao")
			protected InfLotacao infLotacao;

			public void setTpCarga(String value) {
				this.tpCarga = value;
			}

			public String getXProd() {
				return xProd;
			}

			public void setXProd(String value) {
				this.xProd = value;
			}

			public String getCEAN() {
				return cEAN;
			}

			public void setCEAN(String value) {
				this.cEAN = value;
			}

			public String getNCM() {
				return nCM;
			}

			public void setNCM(String value) {
				this.nCM = value;
			}

			public InfLotacao getInfLotacao() {
				return infLotacao;
			}

			public void setInfLotacao(InfLotacao value) {
				this.infLotacao = value;
			}

			// Pairs infLocalCarrega and infLocalDescarrega, in that order; each is a separate
			// class with the same CEP, latitude and longitude layout.
			@XmlAccessorType(XmlAccessType.FIELD)
			@XmlType(name = "", propOrder = {"infLocalCarrega", "infLocalDescarrega"})
			public static class InfLotacao {

				@XmlElement(name = "infLocalCarrega")
				protected InfLocalCarrega infLocalCarrega;

				@XmlElement(name = "infLocalDescarrega")
				protected InfLocalDescarrega infLocalDescarrega;

				public InfLocalCarrega getInfLocalCarrega() {
					return infLocalCarrega;
				}

				public void setInfLocalCarrega(InfLocalCarrega value) {
					this.infLocalCarrega = value;
				}

				public InfLocalDescarrega getInfLocalDescarrega() {
					return infLocalDescarrega;
				}

				public void setInfLocalDescarrega(InfLocalDescarrega value) {
					this.infLocalDescarrega = value;
				}

				@XmlAccessorType(XmlAccessType.FIELD)
				@XmlType(name = "", propOrder = {"cEP", "latitude", "longitude"})
				public static class InfLocalCarrega {

					@XmlElement(name = "CEP")
					protected String cEP;

					// latitude and longitude are strings written as given, so the caller controls
					// precision and the decimal separator.
					@XmlElement(name = "latitude")
					protected String latitude;

					@XmlElement(name = "longitude")
					protected String longitude;

					public String getCEP() {
						return cEP;
					}

					public void setCEP(String value) {
						this.cEP = value;
					}

					public void setLatitude(String value) {
						this.latitude = value;
					}

					public void setLongitude(String value) {
						this.longitude = value;
					}

				}

				// A class distinct from InfLocalCarrega even though the fields and propOrder
				// match.
				@XmlAccessorType(XmlAccessType.FIELD)
				@XmlType(name = "", propOrder = {"cEP", "latitude", "longitude"})
				public static class InfLocalDescarrega {

					@XmlElement(name = "CEP")
					protected String cEP;

					@XmlElement(name = "latitude")
					protected String latitude;

					@XmlElement(name = "longitude")
					protected String longitude;

					public String getCEP() {
						return cEP;
					}

					public void setCEP(String value) {
						this.cEP = value;
					}

					public void setLatitude(String value) {
						this.latitude = value;
					}

					public void setLongitude(String value) {
						this.longitude = value;
					}

				}

			}

		}

		// Six string children written in the order qCTe, qNFe, qMDFe, vCarga, cUnid, qCarga;
		// nothing here derives these values from the other groups, so the caller sets each one.
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = {"qCTe", "qNFe", "qMDFe", "vCarga", "cUnid", "qCarga"})
		public static class Tot {

			@XmlElement(name = "qCTe")
			protected String qCTe;

			@XmlElement(name = "qNFe")
			protected String qNFe;

			@XmlElement(name = "qMDFe")
			protected String qMDFe;

			@XmlElement(name = "vCarga")
			protected String vCarga;

			@XmlElement(name = "cUnid")
			protected String cUnid;

			@XmlElement(name = "qCarga")
			protected String qCarga;

			public void setQCTe(String value) {
				this.qCTe = value;
			}

			public void setQNFe(String value) {
				this.qNFe = value;
			}

			public void setQMDFe(String value) {
				this.qMDFe = value;
			}

			public void setVCarga(String value) {
				this.vCarga = value;
			}

			public void setCUnid(String value) {
				this.cUnid = value;
			}

			public void setQCarga(String value) {
				this.qCarga = value;
			}

		}

		// infAdFisco precedes infCpl; JAXB escapes characters such as & and < on output, so
		// callers pass unescaped text.
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = {"infAdFisco", "infCpl"})
		public static class InfAdic {

			@XmlElement(name = "infAdFisco")
			protected String infAdFisco;

			@XmlElement(name = "infCpl")
			protected String infCpl;

			public String getInfAdFisco() {
				return infAdFisco;
			}

			public void setInfAdFisco(String value) {
				this.infAdFisco = value;
			}

			public String getInfCpl() {
				return infCpl;
			}

			public void setInfCpl(String value) {
				this.infCpl = value;
			}

		}

	}

	/**
	 * Vai vazio; o QR Code (qrCodMDFe) é acrescentado no documento na assinatura.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {})
	public static class InfMDFeSupl {

	}

}
