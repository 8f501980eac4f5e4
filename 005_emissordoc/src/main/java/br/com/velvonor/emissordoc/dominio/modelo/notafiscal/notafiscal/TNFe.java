/*
 * Models an NF-e document as a tree of JAXB-mapped classes. The root holds infNFe, the optional
 * infNFeSupl group and an XML-DSig Signature. infNFe nests identification, parties, item lines
 * with their tax groups, totals, transport, billing, payment and additional data. Every class uses
 * field access, so only the annotated fields and their propOrder lists decide the XML, and
 * accessor names have no effect. Repeated elements are lists created lazily by their getters and
 * have no setters. Most values are text written unchanged, nothing is computed or checked, and a
 * null field or empty list produces no output.
 */
package br.com.velvonor.emissordoc.dominio.modelo.notafiscal.notafiscal;

import br.com.velvonor.emissordoc.dominio.modelo.compartilhado.TUf;
import br.com.velvonor.emissordoc.dominio.modelo.notafiscal.assinatura.SignatureType;

import java.math.BigDecimal;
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
 * NF-e and NFC-e document (layout 4.00): infNFe, the NFC-e QR code group and the XML signature.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TNFe", propOrder = {"infNFe", "infNFeSupl", "signature"})
@XmlRootElement(name = "NFe")
public class TNFe {

	// The root's children are written as infNFe, infNFeSupl, Signature, following propOrder rather
	// than declaration order. A field added to this class without a propOrder entry makes JAXB
	// fail when the context is built.
	@XmlElement(name = "infNFe")
	protected InfNFe infNFe;
	// Left null for documents without the supplementary group. JAXB then writes no infNFeSupl
	// element, and unmarshalling a document without it leaves this field null.
	@XmlElement(name = "infNFeSupl")
	protected InfNFeSupl infNFeSupl;
	// The only child here with an explicit namespace, which keeps Signature in the XML-DSig
	// namespace however its siblings are qualified. The object is only stored: nothing in this
	// class signs infNFe or checks that the two match.
	@XmlElement(name = "Signature", namespace = "http://www.w3.org/2000/09/xmldsig#")
	protected SignatureType signature;

	// Returns null until setInfNFe is called or a document is unmarshalled. Chained calls such as
	// getInfNFe().getIde() therefore need the group set first, or they throw NullPointerException.
	public InfNFe getInfNFe() {
		return infNFe;
	}

	// Replacing infNFe does not clear signature, infNFeSupl or conteudoXml. All of them can
	// describe different content until the caller refreshes them.
	public void setInfNFe(InfNFe value) {
		this.infNFe = value;
	}

	public InfNFeSupl getInfNFeSupl() {
		return infNFeSupl;
	}

	public void setInfNFeSupl(InfNFeSupl value) {
		this.infNFeSupl = value;
	}

	// Returns whatever SignatureType was last set or read. An unsigned document has null here and
	// writes no Signature element.
	public SignatureType getSignature() {
		return signature;
	}

	public void setSignature(SignatureType value) {
		this.signature = value;
	}

	/**
	 * The signed XML text of this document, kept beside the object; it is no element of the layout.
	 */
	@XmlTransient
	protected String conteudoXml;

	// Null after unmarshalling, since JAXB skips the transient field; it holds text only when a
	// caller stores it with setConteudoXml.
	public String getConteudoXml() {
		return conteudoXml;
	}

	public void setConteudoXml(String conteudoXml) {
		this.conteudoXml = conteudoXml;
	}

	// Anonymous type for the infNFe element. Its propOrder fixes the child sequence from ide to
	// infRespTec; versao and Id are attributes and so are not in that list. Null fields are
	// skipped, so optional groups such as retirada, cobr or exporta disappear from the output
	// simply by not being set. Each reference is stored as given, not copied.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {"ide", "emit", "dest", "retirada", "entrega", "autXML", "det", "total", "transp", "cobr", "pag", "infIntermed", "infAdic", "exporta", "infRespTec"})
	public static class InfNFe {

		// ide and emit lead the sequence. Both are plain object references, so one Ide instance
		// set on two documents would be shared, and editing it would change both.
		@XmlElement(name = "ide")
		protected Ide ide;
		@XmlElement(name = "emit")
		protected Emit emit;
		// dest can be left null and is then absent; when present it sits between emit and
		// retirada.
		@XmlElement(name = "dest")
		protected Dest dest;
		// retirada and entrega share the TLocal type. Only the element name chosen by each field
		// tells them apart in the XML, so swapping the two references swaps the locations in the
		// output.
		@XmlElement(name = "retirada")
		protected TLocal retirada;
		@XmlElement(name = "entrega")
		protected TLocal entrega;
		// Written as one autXML element per list entry, in list order, between entrega and det; an
		// empty list writes none.
		@XmlElement(name = "autXML")
		protected List<AutXML> autXML;
		// Item lines: each entry becomes a det element in list order, and an empty list writes
		// none. Removing an entry shifts the later ones forward without touching their nItem
		// attributes.
		@XmlElement(name = "det")
		protected List<Det> det;
		// Totals are stored as given; nothing in this tree sums the det values into them.
		@XmlElement(name = "total")
		protected Total total;
		// transp, cobr and pag follow total in that order. Each is a single optional group, unlike
		// det and autXML, which repeat.
		@XmlElement(name = "transp")
		protected Transp transp;
		@XmlElement(name = "cobr")
		protected Cobr cobr;
		@XmlElement(name = "pag")
		protected Pag pag;
		// infIntermed, infAdic and exporta come after pag. Leaving any of them null removes that
		// element without affecting its neighbours.
		@XmlElement(name = "infIntermed")
		protected InfIntermed infIntermed;
		@XmlElement(name = "infAdic")
		protected InfAdic infAdic;
		@XmlElement(name = "exporta")
		protected Exporta exporta;
		// infRespTec reuses the top-level TInfRespTec class and is the last child of infNFe.
		@XmlElement(name = "infRespTec")
		protected TInfRespTec infRespTec;
		// Both attributes are marked required, but the flag does not fill them in: a null versao
		// or Id is simply not written.
		@XmlAttribute(name = "versao", required = true)
		protected String versao;
		// Id is kept as a plain string. This class neither builds it from ide fields nor checks it
		// against them, so a change to nNF or serie leaves Id as it was.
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

		public Dest getDest() {
			return dest;
		}

		public void setDest(Dest value) {
			this.dest = value;
		}

		public TLocal getRetirada() {
			return retirada;
		}

		public void setRetirada(TLocal value) {
			this.retirada = value;
		}

		public TLocal getEntrega() {
			return entrega;
		}

		public void setEntrega(TLocal value) {
			this.entrega = value;
		}

		// Returns the live backing list, creating it on the first call. There is no setter, so
		// entries are added with getAutXML().add(...). After unmarshalling, the list holds one
		// entry per autXML element read.
		public List<AutXML> getAutXML() {
			if (autXML == null) {
				autXML = new ArrayList<>();
			}
			return autXML;
		}

		// Follows the same lazy pattern as getAutXML. The first call replaces null with an empty
		// ArrayList, so calling it on an untouched object never returns null but leaves an empty
		// list behind, which still writes no det element.
		public List<Det> getDet() {
			if (det == null) {
				det = new ArrayList<>();
			}
			return det;
		}

		public Total getTotal() {
			return total;
		}

		public void setTotal(Total value) {
			this.total = value;
		}

		public Transp getTransp() {
			return transp;
		}

		public void setTransp(Transp value) {
			this.transp = value;
		}

		public Cobr getCobr() {
			return cobr;
		}

		public void setCobr(Cobr value) {
			this.cobr = value;
		}

		public Pag getPag() {
			return pag;
		}

		public void setPag(Pag value) {
			this.pag = value;
		}

		public InfIntermed getInfIntermed() {
			return infIntermed;
		}

		public void setInfIntermed(InfIntermed value) {
			this.infIntermed = value;
		}

		public InfAdic getInfAdic() {
			return infAdic;
		}

		public void setInfAdic(InfAdic value) {
			this.infAdic = value;
		}

		public Exporta getExporta() {
			return exporta;
		}

		public void setExporta(Exporta value) {
			this.exporta = value;
		}

		public TInfRespTec getInfRespTec() {
			return infRespTec;
		}

		public void setInfRespTec(TInfRespTec value) {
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

		// The identification group: 25 children written in propOrder sequence, the last being the
		// repeated NFref list. Every other value is a plain string written verbatim, so its format
		// is set entirely by the caller. A field left null is omitted, which lets the optional
		// children such as dhSaiEnt, dhCont and xJust be skipped without further code.
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = {"cuf", "cnf", "natOp", "indPag", "mod", "serie", "nnf", "dhEmi", "dhSaiEnt", "tpNF", "idDest", "cMunFG", "tpImp", "tpEmis", "cdv", "tpAmb", "finNFe", "indFinal", "indPres", "indIntermed", "procEmi", "verProc", "dhCont", "xJust", "nFref"})
		public static class Ide {

			// Where a field name differs from its element name (cuf for cUF, cnf for cNF, nnf for
			// nNF, cdv for cDV), propOrder must use the field name.
			@XmlElement(name = "cUF")
			protected String cuf;
			@XmlElement(name = "cNF")
			protected String cnf;
			@XmlElement(name = "natOp")
			protected String natOp;
			// indPag exists here and again in Pag.DetPag. The two fields are unrelated in code, so
			// setting one does not set the other.
			@XmlElement(name = "indPag")
			protected String indPag;
			@XmlElement(name = "mod")
			protected String mod;
			@XmlElement(name = "serie")
			protected String serie;
			@XmlElement(name = "nNF")
			protected String nnf;
			// dhEmi is a String, so the caller supplies every character of the text; JAXB does no
			// date conversion on a String field.
			@XmlElement(name = "dhEmi")
			protected String dhEmi;
			@XmlElement(name = "dhSaiEnt")
			protected String dhSaiEnt;
			@XmlElement(name = "tpNF")
			protected String tpNF;
			@XmlElement(name = "idDest")
			protected String idDest;
			// cMunFG is stored independently of cUF, and nothing here cross-checks the two.
			@XmlElement(name = "cMunFG")
			protected String cMunFG;
			@XmlElement(name = "tpImp")
			protected String tpImp;
			@XmlElement(name = "tpEmis")
			protected String tpEmis;
			// cdv is kept as supplied. No code here calculates it from the other identification
			// fields, so changing nNF or serie leaves it unchanged.
			@XmlElement(name = "cDV")
			protected String cdv;
			@XmlElement(name = "tpAmb")
			protected String tpAmb;
			@XmlElement(name = "finNFe")
			protected String finNFe;
			@XmlElement(name = "indFinal")
			protected String indFinal;
			@XmlElement(name = "indPres")
			protected String indPres;
			@XmlElement(name = "indIntermed")
			protected String indIntermed;
			@XmlElement(name = "procEmi")
			protected String procEmi;
			@XmlElement(name = "verProc")
			protected String verProc;
			// dhCont and xJust sit near the end of the sequence, after verProc; like every
			// optional field here, they are omitted when null.
			@XmlElement(name = "dhCont")
			protected String dhCont;
			@XmlElement(name = "xJust")
			protected String xJust;
			// The repeated NFref elements come last in ide, one per list entry.
			@XmlElement(name = "NFref")
			protected List<NFref> nFref;

			public String getCUF() {
				return cuf;
			}

			public void setCUF(String value) {
				this.cuf = value;
			}

			public String getCNF() {
				return cnf;
			}

			public void setCNF(String value) {
				this.cnf = value;
			}

			public String getNatOp() {
				return natOp;
			}

			public void setNatOp(String value) {
				this.natOp = value;
			}

			public String getIndPag() {
				return indPag;
			}

			public void setIndPag(String value) {
				this.indPag = value;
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

			public String getNNF() {
				return nnf;
			}

			public void setNNF(String value) {
				this.nnf = value;
			}

			public String getDhEmi() {
				return dhEmi;
			}

			public void setDhEmi(String value) {
				this.dhEmi = value;
			}

			public String getDhSaiEnt() {
				return dhSaiEnt;
			}

			public void setDhSaiEnt(String value) {
				this.dhSaiEnt = value;
			}

			public String getTpNF() {
				return tpNF;
			}

			public void setTpNF(String value) {
				this.tpNF = value;
			}

			public String getIdDest() {
				return idDest;
			}

			public void setIdDest(String value) {
				this.idDest = value;
			}

			public String getCMunFG() {
				return cMunFG;
			}

			public void setCMunFG(String value) {
				this.cMunFG = value;
			}

			public String getTpImp() {
				return tpImp;
			}

			public void setTpImp(String value) {
				this.tpImp = value;
			}

			public String getTpEmis() {
				return tpEmis;
			}

			public void setTpEmis(String value) {
				this.tpEmis = value;
			}

			public String getCDV() {
				return cdv;
			}

			public void setCDV(String value) {
				this.cdv = value;
			}

			public String getTpAmb() {
				return tpAmb;
			}

			public void setTpAmb(String value) {
				this.tpAmb = value;
			}

			public String getFinNFe() {
				return finNFe;
			}

			public void setFinNFe(String value) {
				this.finNFe = value;
			}

			public String getIndFinal() {
				return indFinal;
			}

			public void setIndFinal(String value) {
				this.indFinal = value;
			}

			public String getIndPres() {
				return indPres;
			}

			public void setIndPres(String value) {
				this.indPres = value;
			}

			public String getIndIntermed() {
				return indIntermed;
			}

			public void setIndIntermed(String value) {
				this.indIntermed = value;
			}

			public String getProcEmi() {
				return procEmi;
			}

			public void setProcEmi(String value) {
				this.procEmi = value;
			}

			public String getVerProc() {
				return verProc;
			}

			public void setVerProc(String value) {
				this.verProc = value;
			}

			public String getDhCont() {
				return dhCont;
			}

			public void setDhCont(String value) {
				this.dhCont = value;
			}

			public String getXJust() {
				return xJust;
			}

			public void setXJust(String value) {
				this.xJust = value;
			}

			// A lazily created list with no setter; an empty list writes no NFref.
			public List<NFref> getNFref() {
				if (nFref == null) {
					nFref = new ArrayList<>();
				}
				return nFref;
			}

			// Holds two alternatives, a single string refNFe and the structured RefNFP group. The
			// class does not enforce that only one is set; when both are, refNFe is written before
			// refNFP.
			@XmlAccessorType(XmlAccessType.FIELD)
			@XmlType(name = "", propOrder = {"refNFe", "refNFP"})
			public static class NFref {

				@XmlElement(name = "refNFe")
				protected String refNFe;
				@XmlElement(name = "refNFP")
				protected RefNFP refNFP;

				public String getRefNFe() {
					return refNFe;
				}

				public void setRefNFe(String value) {
					this.refNFe = value;
				}

				public RefNFP getRefNFP() {
					return refNFP;
				}

				public void setRefNFP(RefNFP value) {
					this.refNFP = value;
				}

				// A structured reference of eight string parts. AAMM is held in the field aamm,
				// and propOrder uses that name; the same applies to cuf, cnpj, cpf, ie and nnf.
				@XmlAccessorType(XmlAccessType.FIELD)
				@XmlType(name = "", propOrder = {"cuf", "aamm", "cnpj", "cpf", "ie", "mod", "serie", "nnf"})
				public static class RefNFP {

					@XmlElement(name = "cUF")
					protected String cuf;
					@XmlElement(name = "AAMM")
					protected String aamm;
					// CNPJ and CPF are both present as fields. Each non-null one is written, CNPJ
					// first, followed by IE.
					@XmlElement(name = "CNPJ")
					protected String cnpj;
					@XmlElement(name = "CPF")
					protected String cpf;
					@XmlElement(name = "IE")
					protected String ie;
					@XmlElement(name = "mod")
					protected String mod;
					@XmlElement(name = "serie")
					protected String serie;
					@XmlElement(name = "nNF")
					protected String nnf;

					public String getCUF() {
						return cuf;
					}

					public void setCUF(String value) {
						this.cuf = value;
					}

					public String getAAMM() {
						return aamm;
					}

					public void setAAMM(String value) {
						this.aamm = value;
					}

					public String getCNPJ() {
						return cnpj;
					}

					public void setCNPJ(String value) {
						this.cnpj = value;
					}

					public String getCPF() {
						return cpf;
					}

					public void setCPF(String value) {
						this.cpf = value;
					}

					public String getIE() {
						return ie;
					}

					public void setIE(String value) {
						this.ie = value;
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

					public String getNNF() {
						return nnf;
					}

					public void setNNF(String value) {
						this.nnf = value;
					}
				}
			}
		}

		// The issuer group. CNPJ and CPF come first in propOrder, then xNome, xFant, the enderEmit
		// address, IE, IEST and CRT. The address uses TEnderEmi while Dest uses TEndereco, so the
		// two address objects are not interchangeable.
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = {"cnpj", "cpf", "xNome", "xFant", "enderEmit", "ie", "iest", "crt"})
		public static class Emit {

			@XmlElement(name = "CNPJ")
			protected String cnpj;
			@XmlElement(name = "CPF")
			protected String cpf;
			@XmlElement(name = "xNome")
			protected String xNome;
			@XmlElement(name = "xFant")
			protected String xFant;
			// enderEmit holds a reference to a TEnderEmi. A null reference drops the address
			// element while the rest of emit is still written.
			@XmlElement(name = "enderEmit")
			protected TEnderEmi enderEmit;
			@XmlElement(name = "IE")
			protected String ie;
			// IEST follows IE directly; both are optional strings omitted when null.
			@XmlElement(name = "IEST")
			protected String iest;
			@XmlElement(name = "CRT")
			protected String crt;

			public String getCNPJ() {
				return cnpj;
			}

			public void setCNPJ(String value) {
				this.cnpj = value;
			}

			public String getCPF() {
				return cpf;
			}

			public void setCPF(String value) {
				this.cpf = value;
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

			public TEnderEmi getEnderEmit() {
				return enderEmit;
			}

			public void setEnderEmit(TEnderEmi value) {
				this.enderEmit = value;
			}

			public String getIE() {
				return ie;
			}

			public void setIE(String value) {
				this.ie = value;
			}

			public String getIEST() {
				return iest;
			}

			public void setIEST(String value) {
				this.iest = value;
			}

			public String getCRT() {
				return crt;
			}

			public void setCRT(String value) {
				this.crt = value;
			}
		}

		// The recipient group. Three identifier fields (CNPJ, CPF, idEstrangeiro) are independent,
		// and each is written when non-null, in that order, before xNome and the address.
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = {"cnpj", "cpf", "idEstrangeiro", "xNome", "enderDest", "indIEDest", "ie", "isuf", "email"})
		public static class Dest {

			@XmlElement(name = "CNPJ")
			protected String cnpj;
			@XmlElement(name = "CPF")
			protected String cpf;
			@XmlElement(name = "idEstrangeiro")
			protected String idEstrangeiro;
			@XmlElement(name = "xNome")
			protected String xNome;
			// Typed as TEndereco, the class whose address elements run from xLgr to fone.
			@XmlElement(name = "enderDest")
			protected TEndereco enderDest;
			// indIEDest, IE, ISUF and email close the group in that order. Any of them can be left
			// null and is then omitted.
			@XmlElement(name = "indIEDest")
			protected String indIEDest;
			@XmlElement(name = "IE")
			protected String ie;
			@XmlElement(name = "ISUF")
			protected String isuf;
			@XmlElement(name = "email")
			protected String email;

			public String getCNPJ() {
				return cnpj;
			}

			public void setCNPJ(String value) {
				this.cnpj = value;
			}

			public String getCPF() {
				return cpf;
			}

			public void setCPF(String value) {
				this.cpf = value;
			}

			public String getIdEstrangeiro() {
				return idEstrangeiro;
			}

			public void setIdEstrangeiro(String value) {
				this.idEstrangeiro = value;
			}

			public String getXNome() {
				return xNome;
			}

			public void setXNome(String value) {
				this.xNome = value;
			}

			public TEndereco getEnderDest() {
				return enderDest;
			}

			public void setEnderDest(TEndereco value) {
				this.enderDest = value;
			}

			public String getIndIEDest() {
				return indIEDest;
			}

			public void setIndIEDest(String value) {
				this.indIEDest = value;
			}

			public String getIE() {
				return ie;
			}

			public void setIE(String value) {
				this.ie = value;
			}

			public String getISUF() {
				return isuf;
			}

			public void setISUF(String value) {
				this.isuf = value;
			}

			public String getEmail() {
				return email;
			}

			public void setEmail(String value) {
				this.email = value;
			}
		}

		// One party per entry. CNPJ and CPF are independent fields, so an entry with both writes
		// both, and a non-null entry with neither writes an empty autXML element.
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = {"cnpj", "cpf"})
		public static class AutXML {

			@XmlElement(name = "CNPJ")
			protected String cnpj;
			@XmlElement(name = "CPF")
			protected String cpf;

			public String getCNPJ() {
				return cnpj;
			}

			public void setCNPJ(String value) {
				this.cnpj = value;
			}

			public String getCPF() {
				return cpf;
			}

			public void setCPF(String value) {
				this.cpf = value;
			}
		}

		// One item line: prod, imposto, the optional impostoDevol group and the free text
		// infAdProd, with nItem as an attribute. prod, imposto and impostoDevol are separate
		// objects, so nothing ties tax values to product values.
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = {"prod", "imposto", "impostoDevol", "infAdProd"})
		public static class Det {

			@XmlElement(name = "prod")
			protected Prod prod;
			@XmlElement(name = "imposto")
			protected Imposto imposto;
			// impostoDevol is optional and independent of imposto. Setting it adds an impostoDevol
			// element after imposto without changing the tax values there.
			@XmlElement(name = "impostoDevol")
			protected ImpostoDevol impostoDevol;
			// infAdProd is the last child, plain text written as given.
			@XmlElement(name = "infAdProd")
			protected String infAdProd;
			// nItem is an attribute of det, so it is not in propOrder. It must be set for each
			// entry because nothing derives it from the list position; for example, the second of
			// three entries gets "2" only if the caller writes it.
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

			public ImpostoDevol getImpostoDevol() {
				return impostoDevol;
			}

			public void setImpostoDevol(ImpostoDevol value) {
				this.impostoDevol = value;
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

			// The product group, with 30 children. Quantities and prices such as qCom, vUnCom and
			// vProd are strings, so rounding and decimal places are whatever the caller wrote.
			// Four children are repeated lists (DI, detExport, rastro, med), and comb is a single
			// optional group.
			@XmlAccessorType(XmlAccessType.FIELD)
			@XmlType(name = "", propOrder = {"cProd", "cean", "xProd", "ncm", "cest", "indEscala", "cnpjFab", "cBenef", "extipi", "cfop", "uCom", "qCom", "vUnCom", "vProd", "ceanTrib", "uTrib", "qTrib", "vUnTrib", "vFrete", "vSeg", "vDesc", "vOutro", "indTot", "di", "detExport", "xPed", "nItemPed", "rastro", "med", "comb"})
			public static class Prod {

				@XmlElement(name = "cProd")
				protected String cProd;
				// cean, ncm, cest, cnpjFab, extipi, cfop and ceanTrib are spelled in lower case in
				// Java and in propOrder, while the elements use the upper-case spellings.
				@XmlElement(name = "cEAN")
				protected String cean;
				@XmlElement(name = "xProd")
				protected String xProd;
				@XmlElement(name = "NCM")
				protected String ncm;
				@XmlElement(name = "CEST")
				protected String cest;
				// indEscala, CNPJFab and cBenef are optional strings written between CEST and
				// EXTIPI.
				@XmlElement(name = "indEscala")
				protected String indEscala;
				@XmlElement(name = "CNPJFab")
				protected String cnpjFab;
				@XmlElement(name = "cBenef")
				protected String cBenef;
				@XmlElement(name = "EXTIPI")
				protected String extipi;
				@XmlElement(name = "CFOP")
				protected String cfop;
				@XmlElement(name = "uCom")
				protected String uCom;
				// qCom, vUnCom and vProd are separate strings, and vProd is not computed: qCom "2"
				// with vUnCom "5.00" does not produce vProd "10.00" unless the caller sets it.
				@XmlElement(name = "qCom")
				protected String qCom;
				@XmlElement(name = "vUnCom")
				protected String vUnCom;
				@XmlElement(name = "vProd")
				protected String vProd;
				// The cEANTrib, uTrib, qTrib and vUnTrib set is independent of the cEAN, uCom,
				// qCom and vUnCom set above. The class copies nothing between them, so each must
				// be filled separately.
				@XmlElement(name = "cEANTrib")
				protected String ceanTrib;
				@XmlElement(name = "uTrib")
				protected String uTrib;
				@XmlElement(name = "qTrib")
				protected String qTrib;
				@XmlElement(name = "vUnTrib")
				protected String vUnTrib;
				// vFrete, vSeg, vDesc and vOutro are optional values for each item, omitted when
				// null; no total is kept in step with them.
				@XmlElement(name = "vFrete")
				protected String vFrete;
				@XmlElement(name = "vSeg")
				protected String vSeg;
				@XmlElement(name = "vDesc")
				protected String vDesc;
				@XmlElement(name = "vOutro")
				protected String vOutro;
				// indTot is stored as given, and nothing in these classes acts on its value.
				@XmlElement(name = "indTot")
				protected String indTot;
				// The DI and detExport lists are written between indTot and xPed, one element per
				// entry.
				@XmlElement(name = "DI")
				protected List<DI> di;
				@XmlElement(name = "detExport")
				protected List<DetExport> detExport;
				@XmlElement(name = "xPed")
				protected String xPed;
				@XmlElement(name = "nItemPed")
				protected String nItemPed;
				// The rastro and med lists follow nItemPed, and comb closes the group.
				@XmlElement(name = "rastro")
				protected List<Rastro> rastro;
				@XmlElement(name = "med")
				protected List<Med> med;
				// comb is a single optional group, not a list, so one product line carries at most
				// one.
				@XmlElement(name = "comb")
				protected Comb comb;

				public String getCProd() {
					return cProd;
				}

				public void setCProd(String value) {
					this.cProd = value;
				}

				public String getCEAN() {
					return cean;
				}

				public void setCEAN(String value) {
					this.cean = value;
				}

				public String getXProd() {
					return xProd;
				}

				public void setXProd(String value) {
					this.xProd = value;
				}

				public String getNCM() {
					return ncm;
				}

				public void setNCM(String value) {
					this.ncm = value;
				}

				public String getCEST() {
					return cest;
				}

				public void setCEST(String value) {
					this.cest = value;
				}

				public String getIndEscala() {
					return indEscala;
				}

				public void setIndEscala(String value) {
					this.indEscala = value;
				}

				public String getCNPJFab() {
					return cnpjFab;
				}

				public void setCNPJFab(String value) {
					this.cnpjFab = value;
				}

				public String getCBenef() {
					return cBenef;
				}

				public void setCBenef(String value) {
					this.cBenef = value;
				}

				public String getEXTIPI() {
					return extipi;
				}

				public void setEXTIPI(String value) {
					this.extipi = value;
				}

				public String getCFOP() {
					return cfop;
				}

				public void setCFOP(String value) {
					this.cfop = value;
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

				public String getCEANTrib() {
					return ceanTrib;
				}

				public void setCEANTrib(String value) {
					this.ceanTrib = value;
				}

				public String getUTrib() {
					return uTrib;
				}

				public void setUTrib(String value) {
					this.uTrib = value;
				}

				public String getQTrib() {
					return qTrib;
				}

				public void setQTrib(String value) {
					this.qTrib = value;
				}

				public String getVUnTrib() {
					return vUnTrib;
				}

				public void setVUnTrib(String value) {
					this.vUnTrib = value;
				}

				public String getVFrete() {
					return vFrete;
				}

				public void setVFrete(String value) {
					this.vFrete = value;
				}

				public String getVSeg() {
					return vSeg;
				}

				public void setVSeg(String value) {
					this.vSeg = value;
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

				public String getIndTot() {
					return indTot;
				}

				public void setIndTot(String value) {
					this.indTot = value;
				}

				// A lazy list getter. The returned list is the one JAXB marshals, so edits through
				// it take effect directly.
				public List<DI> getDI() {
					if (di == null) {
						di = new ArrayList<>();
					}
					return di;
				}

				public List<DetExport> getDetExport() {
					if (detExport == null) {
						detExport = new ArrayList<>();
					}
					return detExport;
				}

				public String getXPed() {
					return xPed;
				}

				public void setXPed(String value) {
					this.xPed = value;
				}

				public String getNItemPed() {
					return nItemPed;
				}

				public void setNItemPed(String value) {
					this.nItemPed = value;
				}

				// This getter, like the other list getters, creates the list lazily, and no setter
				// exists. A whole list cannot be swapped, only cleared and refilled.
				public List<Rastro> getRastro() {
					if (rastro == null) {
						rastro = new ArrayList<>();
					}
					return rastro;
				}

				public List<Med> getMed() {
					if (med == null) {
						med = new ArrayList<>();
					}
					return med;
				}

				public Comb getComb() {
					return comb;
				}

				public void setComb(Comb value) {
					this.comb = value;
				}

				// One group per DI entry. Two fields are typed TUfEmi rather than String, and the
				// repeated adi entries come last, after cExportador.
				@XmlAccessorType(XmlAccessType.FIELD)
				@XmlType(name = "", propOrder = {"ndi", "ddi", "xLocDesemb", "ufDesemb", "dDesemb", "tpViaTransp", "vafrmm", "tpIntermedio", "cnpj", "ufTerceiro", "cExportador", "adi"})
				public static class DI {

					@XmlElement(name = "nDI")
					protected String ndi;
					@XmlElement(name = "dDI")
					protected String ddi;
					@XmlElement(name = "xLocDesemb")
					protected String xLocDesemb;
					// The field name ufDesemb is what propOrder uses for UFDesemb; likewise
					// ufTerceiro for UFTerceiro and vafrmm for vAFRMM.
					@XmlElement(name = "UFDesemb")
					protected TUfEmi ufDesemb;
					@XmlElement(name = "dDesemb")
					protected String dDesemb;
					@XmlElement(name = "tpViaTransp")
					protected String tpViaTransp;
					@XmlElement(name = "vAFRMM")
					protected String vafrmm;
					@XmlElement(name = "tpIntermedio")
					protected String tpIntermedio;
					@XmlElement(name = "CNPJ")
					protected String cnpj;
					@XmlElement(name = "UFTerceiro")
					protected TUfEmi ufTerceiro;
					@XmlElement(name = "cExportador")
					protected String cExportador;
					// One adi element per list entry, written last inside this DI.
					@XmlElement(name = "adi")
					protected List<Adi> adi;

					public String getNDI() {
						return ndi;
					}

					public void setNDI(String value) {
						this.ndi = value;
					}

					public String getDDI() {
						return ddi;
					}

					public void setDDI(String value) {
						this.ddi = value;
					}

					public String getXLocDesemb() {
						return xLocDesemb;
					}

					public void setXLocDesemb(String value) {
						this.xLocDesemb = value;
					}

					public TUfEmi getUFDesemb() {
						return ufDesemb;
					}

					public void setUFDesemb(TUfEmi value) {
						this.ufDesemb = value;
					}

					public String getDDesemb() {
						return dDesemb;
					}

					public void setDDesemb(String value) {
						this.dDesemb = value;
					}

					public String getTpViaTransp() {
						return tpViaTransp;
					}

					public void setTpViaTransp(String value) {
						this.tpViaTransp = value;
					}

					public String getVAFRMM() {
						return vafrmm;
					}

					public void setVAFRMM(String value) {
						this.vafrmm = value;
					}

					public String getTpIntermedio() {
						return tpIntermedio;
					}

					public void setTpIntermedio(String value) {
						this.tpIntermedio = value;
					}

					public String getCNPJ() {
						return cnpj;
					}

					public void setCNPJ(String value) {
						this.cnpj = value;
					}

					public TUfEmi getUFTerceiro() {
						return ufTerceiro;
					}

					public void setUFTerceiro(TUfEmi value) {
						this.ufTerceiro = value;
					}

					public String getCExportador() {
						return cExportador;
					}

					public void setCExportador(String value) {
						this.cExportador = value;
					}

					// Created lazily. An entry added here becomes an adi child of this DI only,
					// not of any other DI entry.
					public List<Adi> getAdi() {
						if (adi == null) {
							adi = new ArrayList<>();
						}
						return adi;
					}

					// Five optional strings written in propOrder sequence. nDraw here is a
					// separate field from the nDraw in DetExport.
					@XmlAccessorType(XmlAccessType.FIELD)
					@XmlType(name = "", propOrder = {"nAdicao", "nSeqAdic", "cFabricante", "vDescDI", "nDraw"})
					public static class Adi {

						@XmlElement(name = "nAdicao")
						protected String nAdicao;
						@XmlElement(name = "nSeqAdic")
						protected String nSeqAdic;
						@XmlElement(name = "cFabricante")
						protected String cFabricante;
						@XmlElement(name = "vDescDI")
						protected String vDescDI;
						@XmlElement(name = "nDraw")
						protected String nDraw;

						public String getNAdicao() {
							return nAdicao;
						}

						public void setNAdicao(String value) {
							this.nAdicao = value;
						}

						public String getNSeqAdic() {
							return nSeqAdic;
						}

						public void setNSeqAdic(String value) {
							this.nSeqAdic = value;
						}

						public String getCFabricante() {
							return cFabricante;
						}

						public void setCFabricante(String value) {
							this.cFabricante = value;
						}

						public String getVDescDI() {
							return vDescDI;
						}

						public void setVDescDI(String value) {
							this.vDescDI = value;
						}

						public String getNDraw() {
							return nDraw;
						}

						public void setNDraw(String value) {
							this.nDraw = value;
						}
					}
				}

				// Pairs an nDraw string with an optional exportInd group; when exportInd is null,
				// only nDraw is written.
				@XmlAccessorType(XmlAccessType.FIELD)
				@XmlType(name = "", propOrder = {"nDraw", "exportInd"})
				public static class DetExport {

					@XmlElement(name = "nDraw")
					protected String nDraw;
					@XmlElement(name = "exportInd")
					protected ExportInd exportInd;

					public String getNDraw() {
						return nDraw;
					}

					public void setNDraw(String value) {
						this.nDraw = value;
					}

					public ExportInd getExportInd() {
						return exportInd;
					}

					public void setExportInd(ExportInd value) {
						this.exportInd = value;
					}

					// Three strings. qExport stays text, unlike qLote in Rastro, which is a
					// BigDecimal.
					@XmlAccessorType(XmlAccessType.FIELD)
					@XmlType(name = "", propOrder = {"nre", "chNFe", "qExport"})
					public static class ExportInd {

						@XmlElement(name = "nRE")
						protected String nre;
						@XmlElement(name = "chNFe")
						protected String chNFe;
						@XmlElement(name = "qExport")
						protected String qExport;

						public String getNRE() {
							return nre;
						}

						public void setNRE(String value) {
							this.nre = value;
						}

						public String getChNFe() {
							return chNFe;
						}

						public void setChNFe(String value) {
							this.chNFe = value;
						}

						public String getQExport() {
							return qExport;
						}

						public void setQExport(String value) {
							this.qExport = value;
						}
					}
				}

				// Five children in propOrder sequence; only qLote has a numeric type.
				@XmlAccessorType(XmlAccessType.FIELD)
				@XmlType(name = "", propOrder = {"nLote", "qLote", "dFab", "dVal", "cAgreg"})
				public static class Rastro {

					@XmlElement(name = "nLote")
					protected String nLote;
					// qLote is a BigDecimal, so JAXB produces its text from the number rather than
					// taking a caller-formatted string; every other quantity in this file is a
					// string.
					@XmlElement(name = "qLote")
					protected BigDecimal qLote;
					// dFab and dVal are strings, written exactly as set.
					@XmlElement(name = "dFab")
					protected String dFab;
					@XmlElement(name = "dVal")
					protected String dVal;
					@XmlElement(name = "cAgreg")
					protected String cAgreg;

					public String getNLote() {
						return nLote;
					}

					public void setNLote(String value) {
						this.nLote = value;
					}

					public BigDecimal getQLote() {
						return qLote;
					}

					public void setQLote(BigDecimal value) {
						this.qLote = value;
					}

					public String getDFab() {
						return dFab;
					}

					public void setDFab(String value) {
						this.dFab = value;
					}

					public String getDVal() {
						return dVal;
					}

					public void setDVal(String value) {
						this.dVal = value;
					}

					public String getCAgreg() {
						return cAgreg;
					}

					public void setCAgreg(String value) {
						this.cAgreg = value;
					}
				}

				// Three strings. The accessors use names like getcProdANVISA, unlike the style
				// elsewhere, but with field access only the field annotations decide the XML.
				@XmlAccessorType(XmlAccessType.FIELD)
				@XmlType(name = "", propOrder = {"cProdANVISA", "xMotivoIsencao", "vPMC"})
				public static class Med {

					@XmlElement(name = "cProdANVISA")
					protected String cProdANVISA;
					@XmlElement(name = "xMotivoIsencao")
					protected String xMotivoIsencao;
					@XmlElement(name = "vPMC")
					protected String vPMC;

					public String getcProdANVISA() {
						return cProdANVISA;
					}

					public void setcProdANVISA(String value) {
						this.cProdANVISA = value;
					}

					public String getxMotivoIsencao() {
						return xMotivoIsencao;
					}

					public void setxMotivoIsencao(String value) {
						this.xMotivoIsencao = value;
					}

					public String getvPMC() {
						return vPMC;
					}

					public void setvPMC(String value) {
						this.vPMC = value;
					}
				}

				// Nine children. ufCons is typed TUf and written last as UFCons. The fields pglp,
				// pgNn, pgNi and codif map to pGLP, pGNn, pGNi and CODIF.
				@XmlAccessorType(XmlAccessType.FIELD)
				@XmlType(name = "", propOrder = {"cProdANP", "descANP", "pglp", "pgNn", "pgNi", "vPart", "codif", "qTemp", "ufCons"})
				public static class Comb {

					@XmlElement(name = "cProdANP")
					protected String cProdANP;
					@XmlElement(name = "descANP")
					protected String descANP;
					@XmlElement(name = "pGLP")
					protected String pglp;
					@XmlElement(name = "pGNn")
					protected String pgNn;
					@XmlElement(name = "pGNi")
					protected String pgNi;
					@XmlElement(name = "vPart")
					protected String vPart;
					@XmlElement(name = "CODIF")
					protected String codif;
					@XmlElement(name = "qTemp")
					protected String qTemp;
					@XmlElement(name = "UFCons")
					protected TUf ufCons;

					public String getCProdANP() {
						return cProdANP;
					}

					public void setCProdANP(String value) {
						this.cProdANP = value;
					}

					public String getDescANP() {
						return descANP;
					}

					public void setDescANP(String value) {
						this.descANP = value;
					}

					public String getPGLP() {
						return pglp;
					}

					public void setPGLP(String value) {
						this.pglp = value;
					}

					public String getPGNn() {
						return pgNn;
					}

					public void setPGNn(String value) {
						this.pgNn = value;
					}

					public String getPGNi() {
						return pgNi;
					}

					public void setPGNi(String value) {
						this.pgNi = value;
					}

					public String getVPart() {
						return vPart;
					}

					public void setVPart(String value) {
						this.vPart = value;
					}

					public String getCODIF() {
						return codif;
					}

					public void setCODIF(String value) {
						this.codif = value;
					}

					public String getQTemp() {
						return qTemp;
					}

					public void setQTemp(String value) {
						this.qTemp = value;
					}

					public TUf getUFCons() {
						return ufCons;
					}

					public void setUFCons(TUf value) {
						this.ufCons = value;
					}
				}
			}

			// The tax group of one item: vTotTrib first, then ICMS, IPI, II, PIS, COFINS and
			// ICMSUFDest in that order. Each is an optional object, and a null one is omitted. The
			// group only stores values, so vTotTrib is not summed from the taxes below it.
			@XmlAccessorType(XmlAccessType.FIELD)
			@XmlType(name = "", propOrder = {"vTotTrib", "icms", "ipi", "ii", "pis", "cofins", "icmsufDest"})
			public static class Imposto {

				@XmlElement(name = "vTotTrib")
				protected String vTotTrib;
				@XmlElement(name = "ICMS")
				protected ICMS icms;
				@XmlElement(name = "IPI")
				protected IPI ipi;
				@XmlElement(name = "II")
				protected II ii;
				@XmlElement(name = "PIS")
				protected PIS pis;
				@XmlElement(name = "COFINS")
				protected COFINS cofins;
				@XmlElement(name = "ICMSUFDest")
				protected ICMSUFDest icmsufDest;

				public String getvTotTrib() {
					return vTotTrib;
				}

				public void setvTotTrib(String value) {
					this.vTotTrib = value;
				}

				public ICMS getICMS() {
					return icms;
				}

				public void setICMS(ICMS value) {
					this.icms = value;
				}

				public IPI getIPI() {
					return ipi;
				}

				public void setIPI(IPI value) {
					this.ipi = value;
				}

				public II getII() {
					return ii;
				}

				public void setII(II value) {
					this.ii = value;
				}

				public PIS getPIS() {
					return pis;
				}

				public void setPIS(PIS value) {
					this.pis = value;
				}

				public COFINS getCOFINS() {
					return cofins;
				}

				public void setCOFINS(COFINS value) {
					this.cofins = value;
				}

				public ICMSUFDest getICMSUFDest() {
					return icmsufDest;
				}

				public void setICMSUFDest(ICMSUFDest value) {
					this.icmsufDest = value;
				}

				// A container with one field per ICMS variant, 21 in all. The class does not limit
				// how many are set: every non-null variant is written in propOrder order, so
				// setting icms00 and icmssn102 together yields ICMS00 followed by ICMSSN102. A
				// caller that sets one variant gets exactly one child.
				@XmlAccessorType(XmlAccessType.FIELD)
				@XmlType(name = "", propOrder = {"icms00", "icms02", "icms10", "icms15", "icms20", "icms30", "icms40", "icms51", "icms53", "icms60", "icms61", "icms70", "icms90", "icmsPart", "icmsst", "icmssn101", "icmssn102", "icmssn201", "icmssn202", "icmssn500", "icmssn900"})
				public static class ICMS {

					@XmlElement(name = "ICMS00")
					protected ICMS00 icms00;
					@XmlElement(name = "ICMS02")
					protected ICMS02 icms02;
					@XmlElement(name = "ICMS10")
					protected ICMS10 icms10;
					@XmlElement(name = "ICMS15")
					protected ICMS15 icms15;
					@XmlElement(name = "ICMS20")
					protected ICMS20 icms20;
					@XmlElement(name = "ICMS30")
					protected ICMS30 icms30;
					@XmlElement(name = "ICMS40")
					protected ICMS40 icms40;
					@XmlElement(name = "ICMS51")
					protected ICMS51 icms51;
					@XmlElement(name = "ICMS53")
					protected ICMS53 icms53;
					@XmlElement(name = "ICMS60")
					protected ICMS60 icms60;
					@XmlElement(name = "ICMS61")
					protected ICMS61 icms61;
					@XmlElement(name = "ICMS70")
					protected ICMS70 icms70;
					@XmlElement(name = "ICMS90")
					protected ICMS90 icms90;
					@XmlElement(name = "ICMSPart")
					protected ICMSPart icmsPart;
					@XmlElement(name = "ICMSST")
					protected ICMSST icmsst;
					@XmlElement(name = "ICMSSN101")
					protected ICMSSN101 icmssn101;
					@XmlElement(name = "ICMSSN102")
					protected ICMSSN102 icmssn102;
					@XmlElement(name = "ICMSSN201")
					protected ICMSSN201 icmssn201;
					@XmlElement(name = "ICMSSN202")
					protected ICMSSN202 icmssn202;
					@XmlElement(name = "ICMSSN500")
					protected ICMSSN500 icmssn500;
					@XmlElement(name = "ICMSSN900")
					protected ICMSSN900 icmssn900;

					public ICMS00 getICMS00() {
						return icms00;
					}

					// Setting one variant leaves the others untouched. Switching from ICMS00 to
					// ICMS20 also needs setICMS00(null), or both are written.
					public void setICMS00(ICMS00 value) {
						this.icms00 = value;
					}

					// The accessors for ICMS02, ICMS15, ICMS53 and ICMS61 are spelled getIcms02
					// and similar, unlike getICMS00. Callers must use those exact names; the XML
					// is unaffected.
					public ICMS02 getIcms02() {
						return icms02;
					}

					public void setIcms02(ICMS02 value) {
						this.icms02 = value;
					}

					public ICMS10 getICMS10() {
						return icms10;
					}

					public void setICMS10(ICMS10 value) {
						this.icms10 = value;
					}

					public ICMS15 getIcms15() {
						return icms15;
					}

					public void setIcms15(ICMS15 value) {
						this.icms15 = value;
					}

					public ICMS20 getICMS20() {
						return icms20;
					}

					public void setICMS20(ICMS20 value) {
						this.icms20 = value;
					}

					public ICMS30 getICMS30() {
						return icms30;
					}

					public void setICMS30(ICMS30 value) {
						this.icms30 = value;
					}

					public ICMS40 getICMS40() {
						return icms40;
					}

					public void setICMS40(ICMS40 value) {
						this.icms40 = value;
					}

					public ICMS51 getICMS51() {
						return icms51;
					}

					public void setICMS51(ICMS51 value) {
						this.icms51 = value;
					}

					public ICMS53 getIcms53() {
						return icms53;
					}

					public void setIcms53(ICMS53 value) {
						this.icms53 = value;
					}

					public ICMS60 getICMS60() {
						return icms60;
					}

					public void setICMS60(ICMS60 value) {
						this.icms60 = value;
					}

					public ICMS61 getIcms61() {
						return icms61;
					}

					public void setIcms61(ICMS61 value) {
						this.icms61 = value;
					}

					public ICMS70 getICMS70() {
						return icms70;
					}

					public void setICMS70(ICMS70 value) {
						this.icms70 = value;
					}

					public ICMS90 getICMS90() {
						return icms90;
					}

					public void setICMS90(ICMS90 value) {
						this.icms90 = value;
					}

					public ICMSPart getICMSPart() {
						return icmsPart;
					}

					public void setICMSPart(ICMSPart value) {
						this.icmsPart = value;
					}

					public ICMSST getICMSST() {
						return icmsst;
					}

					public void setICMSST(ICMSST value) {
						this.icmsst = value;
					}

					public ICMSSN101 getICMSSN101() {
						return icmssn101;
					}

					public void setICMSSN101(ICMSSN101 value) {
						this.icmssn101 = value;
					}

					public ICMSSN102 getICMSSN102() {
						return icmssn102;
					}

					public void setICMSSN102(ICMSSN102 value) {
						this.icmssn102 = value;
					}

					public ICMSSN201 getICMSSN201() {
						return icmssn201;
					}

					public void setICMSSN201(ICMSSN201 value) {
						this.icmssn201 = value;
					}

					public ICMSSN202 getICMSSN202() {
						return icmssn202;
					}

					public void setICMSSN202(ICMSSN202 value) {
						this.icmssn202 = value;
					}

					public ICMSSN500 getICMSSN500() {
						return icmssn500;
					}

					public void setICMSSN500(ICMSSN500 value) {
						this.icmssn500 = value;
					}

					public ICMSSN900 getICMSSN900() {
						return icmssn900;
					}

					public void setICMSSN900(ICMSSN900 value) {
						this.icmssn900 = value;
					}

					// Eight strings: orig and CST, then modBC, vBC, pICMS, vICMS, pFCP and vFCP.
					// Nothing computes vICMS, so vBC "100.00" with pICMS "18.00" leaves vICMS null
					// until the caller sets it.
					@XmlAccessorType(XmlAccessType.FIELD)
					@XmlType(name = "", propOrder = {"orig", "cst", "modBC", "vbc", "picms", "vicms", "pfcp", "vfcp"})
					public static class ICMS00 {

						@XmlElement(name = "orig")
						protected String orig;
						@XmlElement(name = "CST")
						protected String cst;
						@XmlElement(name = "modBC")
						protected String modBC;
						@XmlElement(name = "vBC")
						protected String vbc;
						@XmlElement(name = "pICMS")
						protected String picms;
						@XmlElement(name = "vICMS")
						protected String vicms;
						@XmlElement(name = "pFCP")
						protected String pfcp;
						@XmlElement(name = "vFCP")
						protected String vfcp;

						public String getOrig() {
							return orig;
						}

						public void setOrig(String value) {
							this.orig = value;
						}

						public String getCST() {
							return cst;
						}

						public void setCST(String value) {
							this.cst = value;
						}

						public String getModBC() {
							return modBC;
						}

						public void setModBC(String value) {
							this.modBC = value;
						}

						public String getVBC() {
							return vbc;
						}

						public void setVBC(String value) {
							this.vbc = value;
						}

						public String getPICMS() {
							return picms;
						}

						public void setPICMS(String value) {
							this.picms = value;
						}

						public String getVICMS() {
							return vicms;
						}

						public void setVICMS(String value) {
							this.vicms = value;
						}

						public String getPFCP() {
							return pfcp;
						}

						public void setPFCP(String value) {
							this.pfcp = value;
						}

						public String getVFCP() {
							return vfcp;
						}

						public void setVFCP(String value) {
							this.vfcp = value;
						}
					}

					// Five strings. The CST accessor here is getCst, not getCST as in the other
					// variants.
					@XmlAccessorType(XmlAccessType.FIELD)
					@XmlType(name = "", propOrder = {"orig", "cst", "qBCMono", "adRemICMS", "vICMSMono"})
					public static class ICMS02 {

						@XmlElement(name = "orig")
						protected String orig;
						@XmlElement(name = "CST")
						protected String cst;
						@XmlElement(name = "qBCMono")
						protected String qBCMono;
						@XmlElement(name = "adRemICMS")
						protected String adRemICMS;
						@XmlElement(name = "vICMSMono")
						protected String vICMSMono;

						public String getOrig() {
							return orig;
						}

						public void setOrig(String value) {
							this.orig = value;
						}

						public String getCst() {
							return cst;
						}

						public void setCst(String value) {
							this.cst = value;
						}

						public String getqBCMono() {
							return qBCMono;
						}

						public void setqBCMono(String value) {
							this.qBCMono = value;
						}

						public String getAdRemICMS() {
							return adRemICMS;
						}

						public void setAdRemICMS(String value) {
							this.adRemICMS = value;
						}

						public String getvICMSMono() {
							return vICMSMono;
						}

						public void setvICMSMono(String value) {
							this.vICMSMono = value;
						}
					}

					// 18 children: the block from modBC to vFCP, then the block from modBCST to
					// vFCPST, each field written only when non-null.
					@XmlAccessorType(XmlAccessType.FIELD)
					@XmlType(name = "", propOrder = {"orig", "cst", "modBC", "vbc", "picms", "vicms", "vbcfcp", "pfcp", "vfcp", "modBCST", "pmvast", "pRedBCST", "vbcst", "picmsst", "vicmsst", "vbcfcpst", "pfcpst", "vfcpst"})
					public static class ICMS10 {

						@XmlElement(name = "orig")
						protected String orig;
						@XmlElement(name = "CST")
						protected String cst;
						@XmlElement(name = "modBC")
						protected String modBC;
						@XmlElement(name = "vBC")
						protected String vbc;
						@XmlElement(name = "pICMS")
						protected String picms;
						@XmlElement(name = "vICMS")
						protected String vicms;
						// vBCFCP appears in this variant but not in ICMS00, where pFCP and vFCP
						// stand alone.
						@XmlElement(name = "vBCFCP")
						protected String vbcfcp;
						@XmlElement(name = "pFCP")
						protected String pfcp;
						@XmlElement(name = "vFCP")
						protected String vfcp;
						@XmlElement(name = "modBCST")
						protected String modBCST;
						@XmlElement(name = "pMVAST")
						protected String pmvast;
						@XmlElement(name = "pRedBCST")
						protected String pRedBCST;
						@XmlElement(name = "vBCST")
						protected String vbcst;
						@XmlElement(name = "pICMSST")
						protected String picmsst;
						@XmlElement(name = "vICMSST")
						protected String vicmsst;
						@XmlElement(name = "vBCFCPST")
						protected String vbcfcpst;
						@XmlElement(name = "pFCPST")
						protected String pfcpst;
						@XmlElement(name = "vFCPST")
						protected String vfcpst;

						public String getOrig() {
							return orig;
						}

						public void setOrig(String value) {
							this.orig = value;
						}

						public String getCST() {
							return cst;
						}

						public void setCST(String value) {
							this.cst = value;
						}

						public String getModBC() {
							return modBC;
						}

						public void setModBC(String value) {
							this.modBC = value;
						}

						public String getVBC() {
							return vbc;
						}

						public void setVBC(String value) {
							this.vbc = value;
						}

						public String getPICMS() {
							return picms;
						}

						public void setPICMS(String value) {
							this.picms = value;
						}

						public String getVICMS() {
							return vicms;
						}

						public void setVICMS(String value) {
							this.vicms = value;
						}

						public String getVBCFCP() {
							return vbcfcp;
						}

						public void setVBCFCP(String value) {
							this.vbcfcp = value;
						}

						public String getPFCP() {
							return pfcp;
						}

						public void setPFCP(String value) {
							this.pfcp = value;
						}

						public String getVFCP() {
							return vfcp;
						}

						public void setVFCP(String value) {
							this.vfcp = value;
						}

						public String getModBCST() {
							return modBCST;
						}

						public void setModBCST(String value) {
							this.modBCST = value;
						}

						public String getPMVAST() {
							return pmvast;
						}

						public void setPMVAST(String value) {
							this.pmvast = value;
						}

						public String getPRedBCST() {
							return pRedBCST;
						}

						public void setPRedBCST(String value) {
							this.pRedBCST = value;
						}

						public String getVBCST() {
							return vbcst;
						}

						public void setVBCST(String value) {
							this.vbcst = value;
						}

						public String getPICMSST() {
							return picmsst;
						}

						public void setPICMSST(String value) {
							this.picmsst = value;
						}

						public String getVICMSST() {
							return vicmsst;
						}

						public void setVICMSST(String value) {
							this.vicmsst = value;
						}

						public String getVBCFCPST() {
							return vbcfcpst;
						}

						public void setVBCFCPST(String value) {
							this.vbcfcpst = value;
						}

						public String getPFCPST() {
							return pfcpst;
						}

						public void setPFCPST(String value) {
							this.pfcpst = value;
						}

						public String getVFCPST() {
							return vfcpst;
						}

						public void setVFCPST(String value) {
							this.vfcpst = value;
						}
					}

					// Eight strings: the three mono values and their Reten counterparts, all
					// independent, so nothing derives vICMSMonoReten from qBCMonoReten and
					// adRemICMSReten.
					@XmlAccessorType(XmlAccessType.FIELD)
					@XmlType(name = "", propOrder = {"orig", "cst", "qBCMono", "adRemICMS", "vICMSMono", "qBCMonoReten", "adRemICMSReten", "vICMSMonoReten"})
					public static class ICMS15 {

						@XmlElement(name = "orig")
						protected String orig;
						@XmlElement(name = "CST")
						protected String cst;
						@XmlElement(name = "qBCMono")
						protected String qBCMono;
						@XmlElement(name = "adRemICMS")
						protected String adRemICMS;
						@XmlElement(name = "vICMSMono")
						protected String vICMSMono;
						@XmlElement(name = "qBCMonoReten")
						protected String qBCMonoReten;
						@XmlElement(name = "adRemICMSReten")
						protected String adRemICMSReten;
						@XmlElement(name = "vICMSMonoReten")
						protected String vICMSMonoReten;

						public String getOrig() {
							return orig;
						}

						public void setOrig(String value) {
							this.orig = value;
						}

						public String getCST() {
							return cst;
						}

						public void setCST(String value) {
							this.cst = value;
						}

						public String getqBCMono() {
							return qBCMono;
						}

						public void setqBCMono(String value) {
							this.qBCMono = value;
						}

						public String getAdRemICMS() {
							return adRemICMS;
						}

						public void setAdRemICMS(String value) {
							this.adRemICMS = value;
						}

						public String getvICMSMono() {
							return vICMSMono;
						}

						public void setvICMSMono(String value) {
							this.vICMSMono = value;
						}

						public String getqBCMonoReten() {
							return qBCMonoReten;
						}

						public void setqBCMonoReten(String value) {
							this.qBCMonoReten = value;
						}

						public String getAdRemICMSReten() {
							return adRemICMSReten;
						}

						public void setAdRemICMSReten(String value) {
							this.adRemICMSReten = value;
						}

						public String getvICMSMonoReten() {
							return vICMSMonoReten;
						}

						public void setvICMSMonoReten(String value) {
							this.vICMSMonoReten = value;
						}
					}

					// 12 children. pRedBC comes right after modBC and before vBC, and vICMSDeson
					// with motDesICMS close the group.
					@XmlAccessorType(XmlAccessType.FIELD)
					@XmlType(name = "", propOrder = {"orig", "cst", "modBC", "pRedBC", "vbc", "picms", "vicms", "vbcfcp", "pfcp", "vfcp", "vicmsDeson", "motDesICMS"})
					public static class ICMS20 {

						@XmlElement(name = "orig")
						protected String orig;
						@XmlElement(name = "CST")
						protected String cst;
						@XmlElement(name = "modBC")
						protected String modBC;
						@XmlElement(name = "pRedBC")
						protected String pRedBC;
						@XmlElement(name = "vBC")
						protected String vbc;
						@XmlElement(name = "pICMS")
						protected String picms;
						@XmlElement(name = "vICMS")
						protected String vicms;
						@XmlElement(name = "vBCFCP")
						protected String vbcfcp;
						@XmlElement(name = "pFCP")
						protected String pfcp;
						@XmlElement(name = "vFCP")
						protected String vfcp;
						@XmlElement(name = "vICMSDeson")
						protected String vicmsDeson;
						@XmlElement(name = "motDesICMS")
						protected String motDesICMS;

						public String getOrig() {
							return orig;
						}

						public void setOrig(String value) {
							this.orig = value;
						}

						public String getCST() {
							return cst;
						}

						public void setCST(String value) {
							this.cst = value;
						}

						public String getModBC() {
							return modBC;
						}

						public void setModBC(String value) {
							this.modBC = value;
						}

						public String getPRedBC() {
							return pRedBC;
						}

						public void setPRedBC(String value) {
							this.pRedBC = value;
						}

						public String getVBC() {
							return vbc;
						}

						public void setVBC(String value) {
							this.vbc = value;
						}

						public String getPICMS() {
							return picms;
						}

						public void setPICMS(String value) {
							this.picms = value;
						}

						public String getVICMS() {
							return vicms;
						}

						public void setVICMS(String value) {
							this.vicms = value;
						}

						public String getVBCFCP() {
							return vbcfcp;
						}

						public void setVBCFCP(String value) {
							this.vbcfcp = value;
						}

						public String getPFCP() {
							return pfcp;
						}

						public void setPFCP(String value) {
							this.pfcp = value;
						}

						public String getVFCP() {
							return vfcp;
						}

						public void setVFCP(String value) {
							this.vfcp = value;
						}

						public String getVICMSDeson() {
							return vicmsDeson;
						}

						public void setVICMSDeson(String value) {
							this.vicmsDeson = value;
						}

						public String getMotDesICMS() {
							return motDesICMS;
						}

						public void setMotDesICMS(String value) {
							this.motDesICMS = value;
						}
					}

					// 13 children with no modBC or vBC: after orig and CST it goes straight to the
					// modBCST block, then vICMSDeson and motDesICMS.
					@XmlAccessorType(XmlAccessType.FIELD)
					@XmlType(name = "", propOrder = {"orig", "cst", "modBCST", "pmvast", "pRedBCST", "vbcst", "picmsst", "vicmsst", "vbcfcpst", "pfcpst", "vfcpst", "vicmsDeson", "motDesICMS"})
					public static class ICMS30 {

						@XmlElement(name = "orig")
						protected String orig;
						@XmlElement(name = "CST")
						protected String cst;
						@XmlElement(name = "modBCST")
						protected String modBCST;
						@XmlElement(name = "pMVAST")
						protected String pmvast;
						@XmlElement(name = "pRedBCST")
						protected String pRedBCST;
						@XmlElement(name = "vBCST")
						protected String vbcst;
						@XmlElement(name = "pICMSST")
						protected String picmsst;
						@XmlElement(name = "vICMSST")
						protected String vicmsst;
						@XmlElement(name = "vBCFCPST")
						protected String vbcfcpst;
						@XmlElement(name = "pFCPST")
						protected String pfcpst;
						@XmlElement(name = "vFCPST")
						protected String vfcpst;
						@XmlElement(name = "vICMSDeson")
						protected String vicmsDeson;
						@XmlElement(name = "motDesICMS")
						protected String motDesICMS;

						public String getOrig() {
							return orig;
						}

						public void setOrig(String value) {
							this.orig = value;
						}

						public String getCST() {
							return cst;
						}

						public void setCST(String value) {
							this.cst = value;
						}

						public String getModBCST() {
							return modBCST;
						}

						public void setModBCST(String value) {
							this.modBCST = value;
						}

						public String getPMVAST() {
							return pmvast;
						}

						public void setPMVAST(String value) {
							this.pmvast = value;
						}

						public String getPRedBCST() {
							return pRedBCST;
						}

						public void setPRedBCST(String value) {
							this.pRedBCST = value;
						}

						public String getVBCST() {
							return vbcst;
						}

						public void setVBCST(String value) {
							this.vbcst = value;
						}

						public String getPICMSST() {
							return picmsst;
						}

						public void setPICMSST(String value) {
							this.picmsst = value;
						}

						public String getVICMSST() {
							return vicmsst;
						}

						public void setVICMSST(String value) {
							this.vicmsst = value;
						}

						public String getVBCFCPST() {
							return vbcfcpst;
						}

						public void setVBCFCPST(String value) {
							this.vbcfcpst = value;
						}

						public String getPFCPST() {
							return pfcpst;
						}

						public void setPFCPST(String value) {
							this.pfcpst = value;
						}

						public String getVFCPST() {
							return vfcpst;
						}

						public void setVFCPST(String value) {
							this.vfcpst = value;
						}

						public String getVICMSDeson() {
							return vicmsDeson;
						}

						public void setVICMSDeson(String value) {
							this.vicmsDeson = value;
						}

						public String getMotDesICMS() {
							return motDesICMS;
						}

						public void setMotDesICMS(String value) {
							this.motDesICMS = value;
						}
					}

					// Only four children: orig, CST, vICMSDeson and motDesICMS. The last two can
					// be left null and are then omitted.
					@XmlAccessorType(XmlAccessType.FIELD)
					@XmlType(name = "", propOrder = {"orig", "cst", "vicmsDeson", "motDesICMS"})
					public static class ICMS40 {

						@XmlElement(name = "orig")
						protected String orig;
						@XmlElement(name = "CST")
						protected String cst;
						@XmlElement(name = "vICMSDeson")
						protected String vicmsDeson;
						@XmlElement(name = "motDesICMS")
						protected String motDesICMS;

						public String getOrig() {
							return orig;
						}

						public void setOrig(String value) {
							this.orig = value;
						}

						public String getCST() {
							return cst;
						}

						public void setCST(String value) {
							this.cst = value;
						}

						public String getVICMSDeson() {
							return vicmsDeson;
						}

						public void setVICMSDeson(String value) {
							this.vicmsDeson = value;
						}

						public String getMotDesICMS() {
							return motDesICMS;
						}

						public void setMotDesICMS(String value) {
							this.motDesICMS = value;
						}
					}

					// 13 children. vICMSOp, pDif and vICMSDif sit between pICMS and vICMS, and
					// none of the four is derived from the others.
					@XmlAccessorType(XmlAccessType.FIELD)
					@XmlType(name = "", propOrder = {"orig", "cst", "modBC", "pRedBC", "vbc", "picms", "vicmsOp", "pDif", "vicmsDif", "vicms", "vbcfcp", "pfcp", "vfcp"})
					public static class ICMS51 {

						@XmlElement(name = "orig")
						protected String orig;
						@XmlElement(name = "CST")
						protected String cst;
						@XmlElement(name = "modBC")
						protected String modBC;
						@XmlElement(name = "pRedBC")
						protected String pRedBC;
						@XmlElement(name = "vBC")
						protected String vbc;
						@XmlElement(name = "pICMS")
						protected String picms;
						@XmlElement(name = "vICMSOp")
						protected String vicmsOp;
						@XmlElement(name = "pDif")
						protected String pDif;
						@XmlElement(name = "vICMSDif")
						protected String vicmsDif;
						@XmlElement(name = "vICMS")
						protected String vicms;
						@XmlElement(name = "vBCFCP")
						protected String vbcfcp;
						@XmlElement(name = "pFCP")
						protected String pfcp;
						@XmlElement(name = "vFCP")
						protected String vfcp;

						public String getOrig() {
							return orig;
						}

						public void setOrig(String value) {
							this.orig = value;
						}

						public String getCST() {
							return cst;
						}

						public void setCST(String value) {
							this.cst = value;
						}

						public String getModBC() {
							return modBC;
						}

						public void setModBC(String value) {
							this.modBC = value;
						}

						public String getPRedBC() {
							return pRedBC;
						}

						public void setPRedBC(String value) {
							this.pRedBC = value;
						}

						public String getVBC() {
							return vbc;
						}

						public void setVBC(String value) {
							this.vbc = value;
						}

						public String getPICMS() {
							return picms;
						}

						public void setPICMS(String value) {
							this.picms = value;
						}

						public String getVICMSOp() {
							return vicmsOp;
						}

						public void setVICMSOp(String value) {
							this.vicmsOp = value;
						}

						public String getPDif() {
							return pDif;
						}

						public void setPDif(String value) {
							this.pDif = value;
						}

						public String getVICMSDif() {
							return vicmsDif;
						}

						public void setVICMSDif(String value) {
							this.vicmsDif = value;
						}

						public String getVICMS() {
							return vicms;
						}

						public void setVICMS(String value) {
							this.vicms = value;
						}

						public String getVBCFCP() {
							return vbcfcp;
						}

						public void setVBCFCP(String value) {
							this.vbcfcp = value;
						}

						public String getPFCP() {
							return pfcp;
						}

						public void setPFCP(String value) {
							this.pfcp = value;
						}

						public String getVFCP() {
							return vfcp;
						}

						public void setVFCP(String value) {
							this.vfcp = value;
						}
					}

					// Eight strings. The pDif accessor here is getpDif, while ICMS51 uses getPDif,
					// so the name depends on the class.
					@XmlAccessorType(XmlAccessType.FIELD)
					@XmlType(name = "", propOrder = {"orig", "cst", "qBCMono", "adRemICMS", "vICMSMonoOp", "pDif", "vICMSMonoDif", "vICMSMono"})
					public static class ICMS53 {

						@XmlElement(name = "orig")
						protected String orig;
						@XmlElement(name = "CST")
						protected String cst;
						@XmlElement(name = "qBCMono")
						protected String qBCMono;
						@XmlElement(name = "adRemICMS")
						protected String adRemICMS;
						@XmlElement(name = "vICMSMonoOp")
						protected String vICMSMonoOp;
						@XmlElement(name = "pDif")
						protected String pDif;
						@XmlElement(name = "vICMSMonoDif")
						protected String vICMSMonoDif;
						@XmlElement(name = "vICMSMono")
						protected String vICMSMono;

						public String getOrig() {
							return orig;
						}

						public void setOrig(String value) {
							this.orig = value;
						}

						public String getCST() {
							return cst;
						}

						public void setCST(String value) {
							this.cst = value;
						}

						public String getqBCMono() {
							return qBCMono;
						}

						public void setqBCMono(String value) {
							this.qBCMono = value;
						}

						public String getAdRemICMS() {
							return adRemICMS;
						}

						public void setAdRemICMS(String value) {
							this.adRemICMS = value;
						}

						public String getvICMSMonoOp() {
							return vICMSMonoOp;
						}

						public void setvICMSMonoOp(String value) {
							this.vICMSMonoOp = value;
						}

						public String getpDif() {
							return pDif;
						}

						public void setpDif(String value) {
							this.pDif = value;
						}

						public String getvICMSMonoDif() {
							return vICMSMonoDif;
						}

						public void setvICMSMonoDif(String value) {
							this.vICMSMonoDif = value;
						}

						public String getvICMSMono() {
							return vICMSMono;
						}

						public void setvICMSMono(String value) {
							this.vICMSMono = value;
						}
					}

					// 13 children: the block from vBCSTRet to vFCPSTRet, then the block from
					// pRedBCEfet to vICMSEfet. ICMSSN500 repeats this sequence with CSOSN in place
					// of CST.
					@XmlAccessorType(XmlAccessType.FIELD)
					@XmlType(name = "", propOrder = {"orig", "cst", "vbcstRet", "pst", "vicmsSubstituto", "vicmsstRet", "vbcfcpstRet", "pfcpstRet", "vfcpstRet", "pRedBCEfet", "vbcEfet", "picmsEfet", "vicmsEfet"})
					public static class ICMS60 {

						@XmlElement(name = "orig")
						protected String orig;
						@XmlElement(name = "CST")
						protected String cst;
						@XmlElement(name = "vBCSTRet")
						protected String vbcstRet;
						@XmlElement(name = "pST")
						protected String pst;
						@XmlElement(name = "vICMSSubstituto")
						protected String vicmsSubstituto;
						@XmlElement(name = "vICMSSTRet")
						protected String vicmsstRet;
						@XmlElement(name = "vBCFCPSTRet")
						protected String vbcfcpstRet;
						@XmlElement(name = "pFCPSTRet")
						protected String pfcpstRet;
						@XmlElement(name = "vFCPSTRet")
						protected String vfcpstRet;
						@XmlElement(name = "pRedBCEfet")
						protected String pRedBCEfet;
						@XmlElement(name = "vBCEfet")
						protected String vbcEfet;
						@XmlElement(name = "pICMSEfet")
						protected String picmsEfet;
						@XmlElement(name = "vICMSEfet")
						protected String vicmsEfet;

						public String getOrig() {
							return orig;
						}

						public void setOrig(String value) {
							this.orig = value;
						}

						public String getCST() {
							return cst;
						}

						public void setCST(String value) {
							this.cst = value;
						}

						public String getVBCSTRet() {
							return vbcstRet;
						}

						public void setVBCSTRet(String value) {
							this.vbcstRet = value;
						}

						public String getPST() {
							return pst;
						}

						public void setPST(String value) {
							this.pst = value;
						}

						public String getVICMSSubstituto() {
							return vicmsSubstituto;
						}

						public void setVICMSSubstituto(String value) {
							this.vicmsSubstituto = value;
						}

						public String getVICMSSTRet() {
							return vicmsstRet;
						}

						public void setVICMSSTRet(String value) {
							this.vicmsstRet = value;
						}

						public String getVBCFCPSTRet() {
							return vbcfcpstRet;
						}

						public void setVBCFCPSTRet(String value) {
							this.vbcfcpstRet = value;
						}

						public String getPFCPSTRet() {
							return pfcpstRet;
						}

						public void setPFCPSTRet(String value) {
							this.pfcpstRet = value;
						}

						public String getVFCPSTRet() {
							return vfcpstRet;
						}

						public void setVFCPSTRet(String value) {
							this.vfcpstRet = value;
						}

						public String getPRedBCEfet() {
							return pRedBCEfet;
						}

						public void setPRedBCEfet(String value) {
							this.pRedBCEfet = value;
						}

						public String getVBCEfet() {
							return vbcEfet;
						}

						public void setVBCEfet(String value) {
							this.vbcEfet = value;
						}

						public String getPICMSEfet() {
							return picmsEfet;
						}

						public void setPICMSEfet(String value) {
							this.picmsEfet = value;
						}

						public String getVICMSEfet() {
							return vicmsEfet;
						}

						public void setVICMSEfet(String value) {
							this.vicmsEfet = value;
						}
					}

					// Five strings: orig, CST and the trio qBCMonoRet, adRemICMSRet and
					// vICMSMonoRet.
					@XmlAccessorType(XmlAccessType.FIELD)
					@XmlType(name = "", propOrder = {"orig", "cst", "qBCMonoRet", "adRemICMSRet", "vICMSMonoRet"})
					public static class ICMS61 {

						@XmlElement(name = "orig")
						protected String orig;
						@XmlElement(name = "CST")
						protected String cst;
						@XmlElement(name = "qBCMonoRet")
						protected String qBCMonoRet;
						@XmlElement(name = "adRemICMSRet")
						protected String adRemICMSRet;
						@XmlElement(name = "vICMSMonoRet")
						protected String vICMSMonoRet;

						public String getOrig() {
							return orig;
						}

						public void setOrig(String value) {
							this.orig = value;
						}

						public String getCST() {
							return cst;
						}

						public void setCST(String value) {
							this.cst = value;
						}

						public String getqBCMonoRet() {
							return qBCMonoRet;
						}

						public void setqBCMonoRet(String value) {
							this.qBCMonoRet = value;
						}

						public String getAdRemICMSRet() {
							return adRemICMSRet;
						}

						public void setAdRemICMSRet(String value) {
							this.adRemICMSRet = value;
						}

						public String getvICMSMonoRet() {
							return vICMSMonoRet;
						}

						public void setvICMSMonoRet(String value) {
							this.vICMSMonoRet = value;
						}
					}

					// 21 children in the order modBC, pRedBC, vBC. ICMS90 lists the same fields
					// but writes vBC before pRedBC, so the two variants differ in output order
					// although their fields match.
					@XmlAccessorType(XmlAccessType.FIELD)
					@XmlType(name = "", propOrder = {"orig", "cst", "modBC", "pRedBC", "vbc", "picms", "vicms", "vbcfcp", "pfcp", "vfcp", "modBCST", "pmvast", "pRedBCST", "vbcst", "picmsst", "vicmsst", "vbcfcpst", "pfcpst", "vfcpst", "vicmsDeson", "motDesICMS"})
					public static class ICMS70 {

						@XmlElement(name = "orig")
						protected String orig;
						@XmlElement(name = "CST")
						protected String cst;
						@XmlElement(name = "modBC")
						protected String modBC;
						@XmlElement(name = "pRedBC")
						protected String pRedBC;
						@XmlElement(name = "vBC")
						protected String vbc;
						@XmlElement(name = "pICMS")
						protected String picms;
						@XmlElement(name = "vICMS")
						protected String vicms;
						@XmlElement(name = "vBCFCP")
						protected String vbcfcp;
						@XmlElement(name = "pFCP")
						protected String pfcp;
						@XmlElement(name = "vFCP")
						protected String vfcp;
						@XmlElement(name = "modBCST")
						protected String modBCST;
						@XmlElement(name = "pMVAST")
						protected String pmvast;
						@XmlElement(name = "pRedBCST")
						protected String pRedBCST;
						@XmlElement(name = "vBCST")
						protected String vbcst;
						@XmlElement(name = "pICMSST")
						protected String picmsst;
						@XmlElement(name = "vICMSST")
						protected String vicmsst;
						@XmlElement(name = "vBCFCPST")
						protected String vbcfcpst;
						@XmlElement(name = "pFCPST")
						protected String pfcpst;
						@XmlElement(name = "vFCPST")
						protected String vfcpst;
						@XmlElement(name = "vICMSDeson")
						protected String vicmsDeson;
						@XmlElement(name = "motDesICMS")
						protected String motDesICMS;

						public String getOrig() {
							return orig;
						}

						public void setOrig(String value) {
							this.orig = value;
						}

						public String getCST() {
							return cst;
						}

						public void setCST(String value) {
							this.cst = value;
						}

						public String getModBC() {
							return modBC;
						}

						public void setModBC(String value) {
							this.modBC = value;
						}

						public String getPRedBC() {
							return pRedBC;
						}

						public void setPRedBC(String value) {
							this.pRedBC = value;
						}

						public String getVBC() {
							return vbc;
						}

						public void setVBC(String value) {
							this.vbc = value;
						}

						public String getPICMS() {
							return picms;
						}

						public void setPICMS(String value) {
							this.picms = value;
						}

						public String getVICMS() {
							return vicms;
						}

						public void setVICMS(String value) {
							this.vicms = value;
						}

						public String getVBCFCP() {
							return vbcfcp;
						}

						public void setVBCFCP(String value) {
							this.vbcfcp = value;
						}

						public String getPFCP() {
							return pfcp;
						}

						public void setPFCP(String value) {
							this.pfcp = value;
						}

						public String getVFCP() {
							return vfcp;
						}

						public void setVFCP(String value) {
							this.vfcp = value;
						}

						public String getModBCST() {
							return modBCST;
						}

						public void setModBCST(String value) {
							this.modBCST = value;
						}

						public String getPMVAST() {
							return pmvast;
						}

						public void setPMVAST(String value) {
							this.pmvast = value;
						}

						public String getPRedBCST() {
							return pRedBCST;
						}

						public void setPRedBCST(String value) {
							this.pRedBCST = value;
						}

						public String getVBCST() {
							return vbcst;
						}

						public void setVBCST(String value) {
							this.vbcst = value;
						}

						public String getPICMSST() {
							return picmsst;
						}

						public void setPICMSST(String value) {
							this.picmsst = value;
						}

						public String getVICMSST() {
							return vicmsst;
						}

						public void setVICMSST(String value) {
							this.vicmsst = value;
						}

						public String getVBCFCPST() {
							return vbcfcpst;
						}

						public void setVBCFCPST(String value) {
							this.vbcfcpst = value;
						}

						public String getPFCPST() {
							return pfcpst;
						}

						public void setPFCPST(String value) {
							this.pfcpst = value;
						}

						public String getVFCPST() {
							return vfcpst;
						}

						public void setVFCPST(String value) {
							this.vfcpst = value;
						}

						public String getVICMSDeson() {
							return vicmsDeson;
						}

						public void setVICMSDeson(String value) {
							this.vicmsDeson = value;
						}

						public String getMotDesICMS() {
							return motDesICMS;
						}

						public void setMotDesICMS(String value) {
							this.motDesICMS = value;
						}
					}

					// The same 21 fields as ICMS70, with vBC written ahead of pRedBC. Reordering
					// propOrder here changes the XML sequence, not the Java fields.
					@XmlAccessorType(XmlAccessType.FIELD)
					@XmlType(name = "", propOrder = {"orig", "cst", "modBC", "vbc", "pRedBC", "picms", "vicms", "vbcfcp", "pfcp", "vfcp", "modBCST", "pmvast", "pRedBCST", "vbcst", "picmsst", "vicmsst", "vbcfcpst", "pfcpst", "vfcpst", "vicmsDeson", "motDesICMS"})
					public static class ICMS90 {

						@XmlElement(name = "orig")
						protected String orig;
						@XmlElement(name = "CST")
						protected String cst;
						@XmlElement(name = "modBC")
						protected String modBC;
						@XmlElement(name = "vBC")
						protected String vbc;
						@XmlElement(name = "pRedBC")
						protected String pRedBC;
						@XmlElement(name = "pICMS")
						protected String picms;
						@XmlElement(name = "vICMS")
						protected String vicms;
						@XmlElement(name = "vBCFCP")
						protected String vbcfcp;
						@XmlElement(name = "pFCP")
						protected String pfcp;
						@XmlElement(name = "vFCP")
						protected String vfcp;
						@XmlElement(name = "modBCST")
						protected String modBCST;
						@XmlElement(name = "pMVAST")
						protected String pmvast;
						@XmlElement(name = "pRedBCST")
						protected String pRedBCST;
						@XmlElement(name = "vBCST")
						protected String vbcst;
						@XmlElement(name = "pICMSST")
						protected String picmsst;
						@XmlElement(name = "vICMSST")
						protected String vicmsst;
						@XmlElement(name = "vBCFCPST")
						protected String vbcfcpst;
						@XmlElement(name = "pFCPST")
						protected String pfcpst;
						@XmlElement(name = "vFCPST")
						protected String vfcpst;
						@XmlElement(name = "vICMSDeson")
						protected String vicmsDeson;
						@XmlElement(name = "motDesICMS")
						protected String motDesICMS;

						public String getOrig() {
							return orig;
						}

						public void setOrig(String value) {
							this.orig = value;
						}

						public String getCST() {
							return cst;
						}

						public void setCST(String value) {
							this.cst = value;
						}

						public String getModBC() {
							return modBC;
						}

						public void setModBC(String value) {
							this.modBC = value;
						}

						public String getVBC() {
							return vbc;
						}

						public void setVBC(String value) {
							this.vbc = value;
						}

						public String getPRedBC() {
							return pRedBC;
						}

						public void setPRedBC(String value) {
							this.pRedBC = value;
						}

						public String getPICMS() {
							return picms;
						}

						public void setPICMS(String value) {
							this.picms = value;
						}

						public String getVICMS() {
							return vicms;
						}

						public void setVICMS(String value) {
							this.vicms = value;
						}

						public String getVBCFCP() {
							return vbcfcp;
						}

						public void setVBCFCP(String value) {
							this.vbcfcp = value;
						}

						public String getPFCP() {
							return pfcp;
						}

						public void setPFCP(String value) {
							this.pfcp = value;
						}

						public String getVFCP() {
							return vfcp;
						}

						public void setVFCP(String value) {
							this.vfcp = value;
						}

						public String getModBCST() {
							return modBCST;
						}

						public void setModBCST(String value) {
							this.modBCST = value;
						}

						public String getPMVAST() {
							return pmvast;
						}

						public void setPMVAST(String value) {
							this.pmvast = value;
						}

						public String getPRedBCST() {
							return pRedBCST;
						}

						public void setPRedBCST(String value) {
							this.pRedBCST = value;
						}

						public String getVBCST() {
							return vbcst;
						}

						public void setVBCST(String value) {
							this.vbcst = value;
						}

						public String getPICMSST() {
							return picmsst;
						}

						public void setPICMSST(String value) {
							this.picmsst = value;
						}

						public String getVICMSST() {
							return vicmsst;
						}

						public void setVICMSST(String value) {
							this.vicmsst = value;
						}

						public String getVBCFCPST() {
							return vbcfcpst;
						}

						public void setVBCFCPST(String value) {
							this.vbcfcpst = value;
						}

						public String getPFCPST() {
							return pfcpst;
						}

						public void setPFCPST(String value) {
							this.pfcpst = value;
						}

						public String getVFCPST() {
							return vfcpst;
						}

						public void setVFCPST(String value) {
							this.vfcpst = value;
						}

						public String getVICMSDeson() {
							return vicmsDeson;
						}

						public void setVICMSDeson(String value) {
							this.vicmsDeson = value;
						}

						public String getMotDesICMS() {
							return motDesICMS;
						}

						public void setMotDesICMS(String value) {
							this.motDesICMS = value;
						}
					}

					// 18 children, ending with pBCOp and UFST. UFST is a String here, unlike the
					// TUf-typed UF fields elsewhere in this file. This variant has no vBCFCP, pFCP
					// or vFCP.
					@XmlAccessorType(XmlAccessType.FIELD)
					@XmlType(name = "", propOrder = {"orig", "cst", "modBC", "vbc", "pRedBC", "picms", "vicms", "modBCST", "pmvast", "pRedBCST", "vbcst", "picmsst", "vicmsst", "vbcfcpst", "pfcpst", "vfcpst", "pbcOp", "ufst"})
					public static class ICMSPart {

						@XmlElement(name = "orig")
						protected String orig;
						@XmlElement(name = "CST")
						protected String cst;
						@XmlElement(name = "modBC")
						protected String modBC;
						@XmlElement(name = "vBC")
						protected String vbc;
						@XmlElement(name = "pRedBC")
						protected String pRedBC;
						@XmlElement(name = "pICMS")
						protected String picms;
						@XmlElement(name = "vICMS")
						protected String vicms;
						@XmlElement(name = "modBCST")
						protected String modBCST;
						@XmlElement(name = "pMVAST")
						protected String pmvast;
						@XmlElement(name = "pRedBCST")
						protected String pRedBCST;
						@XmlElement(name = "vBCST")
						protected String vbcst;
						@XmlElement(name = "pICMSST")
						protected String picmsst;
						@XmlElement(name = "vICMSST")
						protected String vicmsst;
						@XmlElement(name = "vBCFCPST")
						protected String vbcfcpst;
						@XmlElement(name = "pFCPST")
						protected String pfcpst;
						@XmlElement(name = "vFCPST")
						protected String vfcpst;
						@XmlElement(name = "pBCOp")
						protected String pbcOp;
						@XmlElement(name = "UFST")
						protected String ufst;

						public String getOrig() {
							return orig;
						}

						public void setOrig(String value) {
							this.orig = value;
						}

						public String getCST() {
							return cst;
						}

						public void setCST(String value) {
							this.cst = value;
						}

						public String getModBC() {
							return modBC;
						}

						public void setModBC(String value) {
							this.modBC = value;
						}

						public String getVBC() {
							return vbc;
						}

						public void setVBC(String value) {
							this.vbc = value;
						}

						public String getPRedBC() {
							return pRedBC;
						}

						public void setPRedBC(String value) {
							this.pRedBC = value;
						}

						public String getPICMS() {
							return picms;
						}

						public void setPICMS(String value) {
							this.picms = value;
						}

						public String getVICMS() {
							return vicms;
						}

						public void setVICMS(String value) {
							this.vicms = value;
						}

						public String getModBCST() {
							return modBCST;
						}

						public void setModBCST(String value) {
							this.modBCST = value;
						}

						public String getPMVAST() {
							return pmvast;
						}

						public void setPMVAST(String value) {
							this.pmvast = value;
						}

						public String getPRedBCST() {
							return pRedBCST;
						}

						public void setPRedBCST(String value) {
							this.pRedBCST = value;
						}

						public String getVBCST() {
							return vbcst;
						}

						public void setVBCST(String value) {
							this.vbcst = value;
						}

						public String getPICMSST() {
							return picmsst;
						}

						public void setPICMSST(String value) {
							this.picmsst = value;
						}

						public String getVICMSST() {
							return vicmsst;
						}

						public void setVICMSST(String value) {
							this.vicmsst = value;
						}

						public String getVBCFCPST() {
							return vbcfcpst;
						}

						public void setVBCFCPST(String value) {
							this.vbcfcpst = value;
						}

						public String getPFCPST() {
							return pfcpst;
						}

						public void setPFCPST(String value) {
							this.pfcpst = value;
						}

						public String getVFCPST() {
							return vfcpst;
						}

						public void setVFCPST(String value) {
							this.vfcpst = value;
						}

						public String getPBCOp() {
							return pbcOp;
						}

						public void setPBCOp(String value) {
							this.pbcOp = value;
						}

						public String getUFST() {
							return ufst;
						}

						public void setUFST(String value) {
							this.ufst = value;
						}
					}

					// 15 children: the same Ret block as ICMS60, then vBCSTDest and vICMSSTDest,
					// then the Efet block.
					@XmlAccessorType(XmlAccessType.FIELD)
					@XmlType(name = "", propOrder = {"orig", "cst", "vbcstRet", "pst", "vicmsSubstituto", "vicmsstRet", "vbcfcpstRet", "pfcpstRet", "vfcpstRet", "vbcstDest", "vicmsstDest", "pRedBCEfet", "vbcEfet", "picmsEfet", "vicmsEfet"})
					public static class ICMSST {

						@XmlElement(name = "orig")
						protected String orig;
						@XmlElement(name = "CST")
						protected String cst;
						@XmlElement(name = "vBCSTRet")
						protected String vbcstRet;
						@XmlElement(name = "pST")
						protected String pst;
						@XmlElement(name = "vICMSSubstituto")
						protected String vicmsSubstituto;
						@XmlElement(name = "vICMSSTRet")
						protected String vicmsstRet;
						@XmlElement(name = "vBCFCPSTRet")
						protected String vbcfcpstRet;
						@XmlElement(name = "pFCPSTRet")
						protected String pfcpstRet;
						@XmlElement(name = "vFCPSTRet")
						protected String vfcpstRet;
						@XmlElement(name = "vBCSTDest")
						protected String vbcstDest;
						@XmlElement(name = "vICMSSTDest")
						protected String vicmsstDest;
						@XmlElement(name = "pRedBCEfet")
						protected String pRedBCEfet;
						@XmlElement(name = "vBCEfet")
						protected String vbcEfet;
						@XmlElement(name = "pICMSEfet")
						protected String picmsEfet;
						@XmlElement(name = "vICMSEfet")
						protected String vicmsEfet;

						public String getOrig() {
							return orig;
						}

						public void setOrig(String value) {
							this.orig = value;
						}

						public String getCST() {
							return cst;
						}

						public void setCST(String value) {
							this.cst = value;
						}

						public String getVBCSTRet() {
							return vbcstRet;
						}

						public void setVBCSTRet(String value) {
							this.vbcstRet = value;
						}

						public String getPST() {
							return pst;
						}

						public void setPST(String value) {
							this.pst = value;
						}

						public String getVICMSSubstituto() {
							return vicmsSubstituto;
						}

						public void setVICMSSubstituto(String value) {
							this.vicmsSubstituto = value;
						}

						public String getVICMSSTRet() {
							return vicmsstRet;
						}

						public void setVICMSSTRet(String value) {
							this.vicmsstRet = value;
						}

						public String getVBCFCPSTRet() {
							return vbcfcpstRet;
						}

						public void setVBCFCPSTRet(String value) {
							this.vbcfcpstRet = value;
						}

						public String getPFCPSTRet() {
							return pfcpstRet;
						}

						public void setPFCPSTRet(String value) {
							this.pfcpstRet = value;
						}

						public String getVFCPSTRet() {
							return vfcpstRet;
						}

						public void setVFCPSTRet(String value) {
							this.vfcpstRet = value;
						}

						public String getVBCSTDest() {
							return vbcstDest;
						}

						public void setVBCSTDest(String value) {
							this.vbcstDest = value;
						}

						public String getVICMSSTDest() {
							return vicmsstDest;
						}

						public void setVICMSSTDest(String value) {
							this.vicmsstDest = value;
						}

						public String getPRedBCEfet() {
							return pRedBCEfet;
						}

						public void setPRedBCEfet(String value) {
							this.pRedBCEfet = value;
						}

						public String getVBCEfet() {
							return vbcEfet;
						}

						public void setVBCEfet(String value) {
							this.vbcEfet = value;
						}

						public String getPICMSEfet() {
							return picmsEfet;
						}

						public void setPICMSEfet(String value) {
							this.picmsEfet = value;
						}

						public String getVICMSEfet() {
							return vicmsEfet;
						}

						public void setVICMSEfet(String value) {
							this.vicmsEfet = value;
						}
					}

					// Uses CSOSN where the other variants use CST. vCredICMSSN is not computed
					// from pCredSN; both are stored as given.
					@XmlAccessorType(XmlAccessType.FIELD)
					@XmlType(name = "", propOrder = {"orig", "csosn", "pCredSN", "vCredICMSSN"})
					public static class ICMSSN101 {

						@XmlElement(name = "orig")
						protected String orig;
						@XmlElement(name = "CSOSN")
						protected String csosn;
						@XmlElement(name = "pCredSN")
						protected String pCredSN;
						@XmlElement(name = "vCredICMSSN")
						protected String vCredICMSSN;

						public String getOrig() {
							return orig;
						}

						public void setOrig(String value) {
							this.orig = value;
						}

						public String getCSOSN() {
							return csosn;
						}

						public void setCSOSN(String value) {
							this.csosn = value;
						}

						public String getPCredSN() {
							return pCredSN;
						}

						public void setPCredSN(String value) {
							this.pCredSN = value;
						}

						public String getVCredICMSSN() {
							return vCredICMSSN;
						}

						public void setVCredICMSSN(String value) {
							this.vCredICMSSN = value;
						}
					}

					// Only orig and CSOSN. An instance with both null still writes an empty
					// ICMSSN102 element, because the object itself is non-null.
					@XmlAccessorType(XmlAccessType.FIELD)
					@XmlType(name = "", propOrder = {"orig", "csosn"})
					public static class ICMSSN102 {

						@XmlElement(name = "orig")
						protected String orig;
						@XmlElement(name = "CSOSN")
						protected String csosn;

						public String getOrig() {
							return orig;
						}

						public void setOrig(String value) {
							this.orig = value;
						}

						public String getCSOSN() {
							return csosn;
						}

						public void setCSOSN(String value) {
							this.csosn = value;
						}
					}

					// 13 children: the modBCST-to-vFCPST block of ICMS10, followed by pCredSN and
					// vCredICMSSN.
					@XmlAccessorType(XmlAccessType.FIELD)
					@XmlType(name = "", propOrder = {"orig", "csosn", "modBCST", "pmvast", "pRedBCST", "vbcst", "picmsst", "vicmsst", "vbcfcpst", "pfcpst", "vfcpst", "pCredSN", "vCredICMSSN"})
					public static class ICMSSN201 {

						@XmlElement(name = "orig")
						protected String orig;
						@XmlElement(name = "CSOSN")
						protected String csosn;
						@XmlElement(name = "modBCST")
						protected String modBCST;
						@XmlElement(name = "pMVAST")
						protected String pmvast;
						@XmlElement(name = "pRedBCST")
						protected String pRedBCST;
						@XmlElement(name = "vBCST")
						protected String vbcst;
						@XmlElement(name = "pICMSST")
						protected String picmsst;
						@XmlElement(name = "vICMSST")
						protected String vicmsst;
						@XmlElement(name = "vBCFCPST")
						protected String vbcfcpst;
						@XmlElement(name = "pFCPST")
						protected String pfcpst;
						@XmlElement(name = "vFCPST")
						protected String vfcpst;
						@XmlElement(name = "pCredSN")
						protected String pCredSN;
						@XmlElement(name = "vCredICMSSN")
						protected String vCredICMSSN;

						public String getOrig() {
							return orig;
						}

						public void setOrig(String value) {
							this.orig = value;
						}

						public String getCSOSN() {
							return csosn;
						}

						public void setCSOSN(String value) {
							this.csosn = value;
						}

						public String getModBCST() {
							return modBCST;
						}

						public void setModBCST(String value) {
							this.modBCST = value;
						}

						public String getPMVAST() {
							return pmvast;
						}

						public void setPMVAST(String value) {
							this.pmvast = value;
						}

						public String getPRedBCST() {
							return pRedBCST;
						}

						public void setPRedBCST(String value) {
							this.pRedBCST = value;
						}

						public String getVBCST() {
							return vbcst;
						}

						public void setVBCST(String value) {
							this.vbcst = value;
						}

						public String getPICMSST() {
							return picmsst;
						}

						public void setPICMSST(String value) {
							this.picmsst = value;
						}

						public String getVICMSST() {
							return vicmsst;
						}

						public void setVICMSST(String value) {
							this.vicmsst = value;
						}

						public String getVBCFCPST() {
							return vbcfcpst;
						}

						public void setVBCFCPST(String value) {
							this.vbcfcpst = value;
						}

						public String getPFCPST() {
							return pfcpst;
						}

						public void setPFCPST(String value) {
							this.pfcpst = value;
						}

						public String getVFCPST() {
							return vfcpst;
						}

						public void setVFCPST(String value) {
							this.vfcpst = value;
						}

						public String getPCredSN() {
							return pCredSN;
						}

						public void setPCredSN(String value) {
							this.pCredSN = value;
						}

						public String getVCredICMSSN() {
							return vCredICMSSN;
						}

						public void setVCredICMSSN(String value) {
							this.vCredICMSSN = value;
						}
					}

					// ICMSSN201 without the pCredSN and vCredICMSSN pair, leaving 11 children.
					@XmlAccessorType(XmlAccessType.FIELD)
					@XmlType(name = "", propOrder = {"orig", "csosn", "modBCST", "pmvast", "pRedBCST", "vbcst", "picmsst", "vicmsst", "vbcfcpst", "pfcpst", "vfcpst"})
					public static class ICMSSN202 {

						@XmlElement(name = "orig")
						protected String orig;
						@XmlElement(name = "CSOSN")
						protected String csosn;
						@XmlElement(name = "modBCST")
						protected String modBCST;
						@XmlElement(name = "pMVAST")
						protected String pmvast;
						@XmlElement(name = "pRedBCST")
						protected String pRedBCST;
						@XmlElement(name = "vBCST")
						protected String vbcst;
						@XmlElement(name = "pICMSST")
						protected String picmsst;
						@XmlElement(name = "vICMSST")
						protected String vicmsst;
						@XmlElement(name = "vBCFCPST")
						protected String vbcfcpst;
						@XmlElement(name = "pFCPST")
						protected String pfcpst;
						@XmlElement(name = "vFCPST")
						protected String vfcpst;

						public String getOrig() {
							return orig;
						}

						public void setOrig(String value) {
							this.orig = value;
						}

						public String getCSOSN() {
							return csosn;
						}

						public void setCSOSN(String value) {
							this.csosn = value;
						}

						public String getModBCST() {
							return modBCST;
						}

						public void setModBCST(String value) {
							this.modBCST = value;
						}

						public String getPMVAST() {
							return pmvast;
						}

						public void setPMVAST(String value) {
							this.pmvast = value;
						}

						public String getPRedBCST() {
							return pRedBCST;
						}

						public void setPRedBCST(String value) {
							this.pRedBCST = value;
						}

						public String getVBCST() {
							return vbcst;
						}

						public void setVBCST(String value) {
							this.vbcst = value;
						}

						public String getPICMSST() {
							return picmsst;
						}

						public void setPICMSST(String value) {
							this.picmsst = value;
						}

						public String getVICMSST() {
							return vicmsst;
						}

						public void setVICMSST(String value) {
							this.vicmsst = value;
						}

						public String getVBCFCPST() {
							return vbcfcpst;
						}

						public void setVBCFCPST(String value) {
							this.vbcfcpst = value;
						}

						public String getPFCPST() {
							return pfcpst;
						}

						public void setPFCPST(String value) {
							this.pfcpst = value;
						}

						public String getVFCPST() {
							return vfcpst;
						}

						public void setVFCPST(String value) {
							this.vfcpst = value;
						}
					}

					// 13 children mirroring ICMS60, with CSOSN instead of CST.
					@XmlAccessorType(XmlAccessType.FIELD)
					@XmlType(name = "", propOrder = {"orig", "csosn", "vbcstRet", "pst", "vicmsSubstituto", "vicmsstRet", "vbcfcpstRet", "pfcpstRet", "vfcpstRet", "pRedBCEfet", "vbcEfet", "picmsEfet", "vicmsEfet"})
					public static class ICMSSN500 {

						@XmlElement(name = "orig")
						protected String orig;
						@XmlElement(name = "CSOSN")
						protected String csosn;
						@XmlElement(name = "vBCSTRet")
						protected String vbcstRet;
						@XmlElement(name = "pST")
						protected String pst;
						@XmlElement(name = "vICMSSubstituto")
						protected String vicmsSubstituto;
						@XmlElement(name = "vICMSSTRet")
						protected String vicmsstRet;
						@XmlElement(name = "vBCFCPSTRet")
						protected String vbcfcpstRet;
						@XmlElement(name = "pFCPSTRet")
						protected String pfcpstRet;
						@XmlElement(name = "vFCPSTRet")
						protected String vfcpstRet;
						@XmlElement(name = "pRedBCEfet")
						protected String pRedBCEfet;
						@XmlElement(name = "vBCEfet")
						protected String vbcEfet;
						@XmlElement(name = "pICMSEfet")
						protected String picmsEfet;
						@XmlElement(name = "vICMSEfet")
						protected String vicmsEfet;

						public String getOrig() {
							return orig;
						}

						public void setOrig(String value) {
							this.orig = value;
						}

						public String getCSOSN() {
							return csosn;
						}

						public void setCSOSN(String value) {
							this.csosn = value;
						}

						public String getVBCSTRet() {
							return vbcstRet;
						}

						public void setVBCSTRet(String value) {
							this.vbcstRet = value;
						}

						public String getPST() {
							return pst;
						}

						public void setPST(String value) {
							this.pst = value;
						}

						public String getVICMSSubstituto() {
							return vicmsSubstituto;
						}

						public void setVICMSSubstituto(String value) {
							this.vicmsSubstituto = value;
						}

						public String getVICMSSTRet() {
							return vicmsstRet;
						}

						public void setVICMSSTRet(String value) {
							this.vicmsstRet = value;
						}

						public String getVBCFCPSTRet() {
							return vbcfcpstRet;
						}

						public void setVBCFCPSTRet(String value) {
							this.vbcfcpstRet = value;
						}

						public String getPFCPSTRet() {
							return pfcpstRet;
						}

						public void setPFCPSTRet(String value) {
							this.pfcpstRet = value;
						}

						public String getVFCPSTRet() {
							return vfcpstRet;
						}

						public void setVFCPSTRet(String value) {
							this.vfcpstRet = value;
						}

						public String getPRedBCEfet() {
							return pRedBCEfet;
						}

						public void setPRedBCEfet(String value) {
							this.pRedBCEfet = value;
						}

						public String getVBCEfet() {
							return vbcEfet;
						}

						public void setVBCEfet(String value) {
							this.vbcEfet = value;
						}

						public String getPICMSEfet() {
							return picmsEfet;
						}

						public void setPICMSEfet(String value) {
							this.picmsEfet = value;
						}

						public String getVICMSEfet() {
							return vicmsEfet;
						}

						public void setVICMSEfet(String value) {
							this.vicmsEfet = value;
						}
					}

					// 18 children: the modBC block (vBC before pRedBC, as in ICMS90), the modBCST
					// block and the pCredSN pair. It has no vBCFCP, pFCP or vFCP.
					@XmlAccessorType(XmlAccessType.FIELD)
					@XmlType(name = "", propOrder = {"orig", "csosn", "modBC", "vbc", "pRedBC", "picms", "vicms", "modBCST", "pmvast", "pRedBCST", "vbcst", "picmsst", "vicmsst", "vbcfcpst", "pfcpst", "vfcpst", "pCredSN", "vCredICMSSN"})
					public static class ICMSSN900 {

						@XmlElement(name = "orig")
						protected String orig;
						@XmlElement(name = "CSOSN")
						protected String csosn;
						@XmlElement(name = "modBC")
						protected String modBC;
						@XmlElement(name = "vBC")
						protected String vbc;
						@XmlElement(name = "pRedBC")
						protected String pRedBC;
						@XmlElement(name = "pICMS")
						protected String picms;
						@XmlElement(name = "vICMS")
						protected String vicms;
						@XmlElement(name = "modBCST")
						protected String modBCST;
						@XmlElement(name = "pMVAST")
						protected String pmvast;
						@XmlElement(name = "pRedBCST")
						protected String pRedBCST;
						@XmlElement(name = "vBCST")
						protected String vbcst;
						@XmlElement(name = "pICMSST")
						protected String picmsst;
						@XmlElement(name = "vICMSST")
						protected String vicmsst;
						@XmlElement(name = "vBCFCPST")
						protected String vbcfcpst;
						@XmlElement(name = "pFCPST")
						protected String pfcpst;
						@XmlElement(name = "vFCPST")
						protected String vfcpst;
						@XmlElement(name = "pCredSN")
						protected String pCredSN;
						@XmlElement(name = "vCredICMSSN")
						protected String vCredICMSSN;

						public String getOrig() {
							return orig;
						}

						public void setOrig(String value) {
							this.orig = value;
						}

						public String getCSOSN() {
							return csosn;
						}

						public void setCSOSN(String value) {
							this.csosn = value;
						}

						public String getModBC() {
							return modBC;
						}

						public void setModBC(String value) {
							this.modBC = value;
						}

						public String getVBC() {
							return vbc;
						}

						public void setVBC(String value) {
							this.vbc = value;
						}

						public String getPRedBC() {
							return pRedBC;
						}

						public void setPRedBC(String value) {
							this.pRedBC = value;
						}

						public String getPICMS() {
							return picms;
						}

						public void setPICMS(String value) {
							this.picms = value;
						}

						public String getVICMS() {
							return vicms;
						}

						public void setVICMS(String value) {
							this.vicms = value;
						}

						public String getModBCST() {
							return modBCST;
						}

						public void setModBCST(String value) {
							this.modBCST = value;
						}

						public String getPMVAST() {
							return pmvast;
						}

						public void setPMVAST(String value) {
							this.pmvast = value;
						}

						public String getPRedBCST() {
							return pRedBCST;
						}

						public void setPRedBCST(String value) {
							this.pRedBCST = value;
						}

						public String getVBCST() {
							return vbcst;
						}

						public void setVBCST(String value) {
							this.vbcst = value;
						}

						public String getPICMSST() {
							return picmsst;
						}

						public void setPICMSST(String value) {
							this.picmsst = value;
						}

						public String getVICMSST() {
							return vicmsst;
						}

						public void setVICMSST(String value) {
							this.vicmsst = value;
						}

						public String getVBCFCPST() {
							return vbcfcpst;
						}

						public void setVBCFCPST(String value) {
							this.vbcfcpst = value;
						}

						public String getPFCPST() {
							return pfcpst;
						}

						public void setPFCPST(String value) {
							this.pfcpst = value;
						}

						public String getVFCPST() {
							return vfcpst;
						}

						public void setVFCPST(String value) {
							this.vfcpst = value;
						}

						public String getPCredSN() {
							return pCredSN;
						}

						public void setPCredSN(String value) {
							this.pCredSN = value;
						}

						public String getVCredICMSSN() {
							return vCredICMSSN;
						}

						public void setVCredICMSSN(String value) {
							this.vCredICMSSN = value;
						}
					}
				}

				// CNPJProd, cSelo, qSelo and cEnq come first, then two alternative groups, IPITrib
				// and IPINT. The class writes whichever of the two are non-null and does not stop
				// both being set.
				@XmlAccessorType(XmlAccessType.FIELD)
				@XmlType(name = "", propOrder = {"cnpjProd", "cSelo", "qSelo", "cEnq", "ipiTrib", "ipint"})
				public static class IPI {

					@XmlElement(name = "CNPJProd")
					protected String cnpjProd;
					@XmlElement(name = "cSelo")
					protected String cSelo;
					@XmlElement(name = "qSelo")
					protected String qSelo;
					// cEnq is written after the cSelo and qSelo fields and before whichever of
					// IPITrib and IPINT is set.
					@XmlElement(name = "cEnq")
					protected String cEnq;
					@XmlElement(name = "IPITrib")
					protected IPITrib ipiTrib;
					@XmlElement(name = "IPINT")
					protected IPINT ipint;

					public String getCNPJProd() {
						return cnpjProd;
					}

					public void setCNPJProd(String value) {
						this.cnpjProd = value;
					}

					public String getCSelo() {
						return cSelo;
					}

					public void setCSelo(String value) {
						this.cSelo = value;
					}

					public String getQSelo() {
						return qSelo;
					}

					public void setQSelo(String value) {
						this.qSelo = value;
					}

					public String getCEnq() {
						return cEnq;
					}

					public void setCEnq(String value) {
						this.cEnq = value;
					}

					public IPITrib getIPITrib() {
						return ipiTrib;
					}

					public void setIPITrib(IPITrib value) {
						this.ipiTrib = value;
					}

					public IPINT getIPINT() {
						return ipint;
					}

					public void setIPINT(IPINT value) {
						this.ipint = value;
					}

					// Holds both the vBC/pIPI pair and the qUnid/vUnid pair. All four are
					// optional, and vIPI is stored as given, not computed from either pair.
					@XmlAccessorType(XmlAccessType.FIELD)
					@XmlType(name = "", propOrder = {"cst", "vbc", "pipi", "qUnid", "vUnid", "vipi"})
					public static class IPITrib {

						@XmlElement(name = "CST")
						protected String cst;
						@XmlElement(name = "vBC")
						protected String vbc;
						@XmlElement(name = "pIPI")
						protected String pipi;
						@XmlElement(name = "qUnid")
						protected String qUnid;
						@XmlElement(name = "vUnid")
						protected String vUnid;
						@XmlElement(name = "vIPI")
						protected String vipi;

						public String getCST() {
							return cst;
						}

						public void setCST(String value) {
							this.cst = value;
						}

						public String getVBC() {
							return vbc;
						}

						public void setVBC(String value) {
							this.vbc = value;
						}

						public String getPIPI() {
							return pipi;
						}

						public void setPIPI(String value) {
							this.pipi = value;
						}

						public String getQUnid() {
							return qUnid;
						}

						public void setQUnid(String value) {
							this.qUnid = value;
						}

						public String getVUnid() {
							return vUnid;
						}

						public void setVUnid(String value) {
							this.vUnid = value;
						}

						public String getVIPI() {
							return vipi;
						}

						public void setVIPI(String value) {
							this.vipi = value;
						}
					}

					// A single child, CST. A non-null IPINT with a null CST still writes an empty
					// IPINT element.
					@XmlAccessorType(XmlAccessType.FIELD)
					@XmlType(name = "", propOrder = {"cst"})
					public static class IPINT {

						@XmlElement(name = "CST")
						protected String cst;

						public String getCST() {
							return cst;
						}

						public void setCST(String value) {
							this.cst = value;
						}
					}
				}

				// Four strings in the order vBC, vDespAdu, vII, vIOF, none derived from another.
				@XmlAccessorType(XmlAccessType.FIELD)
				@XmlType(name = "", propOrder = {"vbc", "vDespAdu", "vii", "viof"})
				public static class II {

					@XmlElement(name = "vBC")
					protected String vbc;
					@XmlElement(name = "vDespAdu")
					protected String vDespAdu;
					@XmlElement(name = "vII")
					protected String vii;
					@XmlElement(name = "vIOF")
					protected String viof;

					public String getVBC() {
						return vbc;
					}

					public void setVBC(String value) {
						this.vbc = value;
					}

					public String getVDespAdu() {
						return vDespAdu;
					}

					public void setVDespAdu(String value) {
						this.vDespAdu = value;
					}

					public String getVII() {
						return vii;
					}

					public void setVII(String value) {
						this.vii = value;
					}

					public String getVIOF() {
						return viof;
					}

					public void setVIOF(String value) {
						this.viof = value;
					}
				}

				// Four alternative groups, written in the order PISAliq, PISQtde, PISNT, PISOutr
				// for whichever are non-null. As with ICMS, nothing limits how many are set.
				@XmlAccessorType(XmlAccessType.FIELD)
				@XmlType(name = "", propOrder = {"pisAliq", "pisQtde", "pisnt", "pisOutr"})
				public static class PIS {

					@XmlElement(name = "PISAliq")
					protected PISAliq pisAliq;
					@XmlElement(name = "PISQtde")
					protected PISQtde pisQtde;
					@XmlElement(name = "PISNT")
					protected PISNT pisnt;
					@XmlElement(name = "PISOutr")
					protected PISOutr pisOutr;

					public PISAliq getPISAliq() {
						return pisAliq;
					}

					public void setPISAliq(PISAliq value) {
						this.pisAliq = value;
					}

					public PISQtde getPISQtde() {
						return pisQtde;
					}

					public void setPISQtde(PISQtde value) {
						this.pisQtde = value;
					}

					public PISNT getPISNT() {
						return pisnt;
					}

					public void setPISNT(PISNT value) {
						this.pisnt = value;
					}

					public PISOutr getPISOutr() {
						return pisOutr;
					}

					public void setPISOutr(PISOutr value) {
						this.pisOutr = value;
					}

					// Four strings. vPIS is stored as given, so vBC "100.00" with pPIS "1.65"
					// leaves vPIS null until the caller sets it.
					@XmlAccessorType(XmlAccessType.FIELD)
					@XmlType(name = "", propOrder = {"cst", "vbc", "ppis", "vpis"})
					public static class PISAliq {

						@XmlElement(name = "CST")
						protected String cst;
						@XmlElement(name = "vBC")
						protected String vbc;
						@XmlElement(name = "pPIS")
						protected String ppis;
						@XmlElement(name = "vPIS")
						protected String vpis;

						public String getCST() {
							return cst;
						}

						public void setCST(String value) {
							this.cst = value;
						}

						public String getVBC() {
							return vbc;
						}

						public void setVBC(String value) {
							this.vbc = value;
						}

						public String getPPIS() {
							return ppis;
						}

						public void setPPIS(String value) {
							this.ppis = value;
						}

						public String getVPIS() {
							return vpis;
						}

						public void setVPIS(String value) {
							this.vpis = value;
						}
					}

					// Uses qBCProd and vAliqProd instead of vBC and pPIS. vPIS shares its name
					// with the field in PISAliq but is a separate field in each class.
					@XmlAccessorType(XmlAccessType.FIELD)
					@XmlType(name = "", propOrder = {"cst", "qbcProd", "vAliqProd", "vpis"})
					public static class PISQtde {

						@XmlElement(name = "CST")
						protected String cst;
						@XmlElement(name = "qBCProd")
						protected String qbcProd;
						@XmlElement(name = "vAliqProd")
						protected String vAliqProd;
						@XmlElement(name = "vPIS")
						protected String vpis;

						public String getCST() {
							return cst;
						}

						public void setCST(String value) {
							this.cst = value;
						}

						public String getQBCProd() {
							return qbcProd;
						}

						public void setQBCProd(String value) {
							this.qbcProd = value;
						}

						public String getVAliqProd() {
							return vAliqProd;
						}

						public void setVAliqProd(String value) {
							this.vAliqProd = value;
						}

						public String getVPIS() {
							return vpis;
						}

						public void setVPIS(String value) {
							this.vpis = value;
						}
					}

					// Only CST. To make this the sole PIS child, the other three PIS fields must
					// be null.
					@XmlAccessorType(XmlAccessType.FIELD)
					@XmlType(name = "", propOrder = {"cst"})
					public static class PISNT {

						@XmlElement(name = "CST")
						protected String cst;

						public String getCST() {
							return cst;
						}

						public void setCST(String value) {
							this.cst = value;
						}
					}

					// Carries both the vBC/pPIS pair and the qBCProd/vAliqProd pair, in that
					// order, before vPIS; either pair, both or neither may be set.
					@XmlAccessorType(XmlAccessType.FIELD)
					@XmlType(name = "", propOrder = {"cst", "vbc", "ppis", "qbcProd", "vAliqProd", "vpis"})
					public static class PISOutr {

						@XmlElement(name = "CST")
						protected String cst;
						@XmlElement(name = "vBC")
						protected String vbc;
						@XmlElement(name = "pPIS")
						protected String ppis;
						@XmlElement(name = "qBCProd")
						protected String qbcProd;
						@XmlElement(name = "vAliqProd")
						protected String vAliqProd;
						@XmlElement(name = "vPIS")
						protected String vpis;

						public String getCST() {
							return cst;
						}

						public void setCST(String value) {
							this.cst = value;
						}

						public String getVBC() {
							return vbc;
						}

						public void setVBC(String value) {
							this.vbc = value;
						}

						public String getPPIS() {
							return ppis;
						}

						public void setPPIS(String value) {
							this.ppis = value;
						}

						public String getQBCProd() {
							return qbcProd;
						}

						public void setQBCProd(String value) {
							this.qbcProd = value;
						}

						public String getVAliqProd() {
							return vAliqProd;
						}

						public void setVAliqProd(String value) {
							this.vAliqProd = value;
						}

						public String getVPIS() {
							return vpis;
						}

						public void setVPIS(String value) {
							this.vpis = value;
						}
					}
				}

				// The same four-way layout as PIS, with COFINS in place of PIS in every class and
				// element name. The two hierarchies share no types, so editing one leaves the
				// other unchanged.
				@XmlAccessorType(XmlAccessType.FIELD)
				@XmlType(name = "", propOrder = {"cofinsAliq", "cofinsQtde", "cofinsnt", "cofinsOutr"})
				public static class COFINS {

					@XmlElement(name = "COFINSAliq")
					protected COFINSAliq cofinsAliq;
					@XmlElement(name = "COFINSQtde")
					protected COFINSQtde cofinsQtde;
					@XmlElement(name = "COFINSNT")
					protected COFINSNT cofinsnt;
					@XmlElement(name = "COFINSOutr")
					protected COFINSOutr cofinsOutr;

					public COFINSAliq getCOFINSAliq() {
						return cofinsAliq;
					}

					public void setCOFINSAliq(COFINSAliq value) {
						this.cofinsAliq = value;
					}

					public COFINSQtde getCOFINSQtde() {
						return cofinsQtde;
					}

					public void setCOFINSQtde(COFINSQtde value) {
						this.cofinsQtde = value;
					}

					public COFINSNT getCOFINSNT() {
						return cofinsnt;
					}

					public void setCOFINSNT(COFINSNT value) {
						this.cofinsnt = value;
					}

					public COFINSOutr getCOFINSOutr() {
						return cofinsOutr;
					}

					public void setCOFINSOutr(COFINSOutr value) {
						this.cofinsOutr = value;
					}

					// Mirrors PISAliq with pCOFINS and vCOFINS; vCOFINS is not derived from vBC
					// and pCOFINS.
					@XmlAccessorType(XmlAccessType.FIELD)
					@XmlType(name = "", propOrder = {"cst", "vbc", "pcofins", "vcofins"})
					public static class COFINSAliq {

						@XmlElement(name = "CST")
						protected String cst;
						@XmlElement(name = "vBC")
						protected String vbc;
						@XmlElement(name = "pCOFINS")
						protected String pcofins;
						@XmlElement(name = "vCOFINS")
						protected String vcofins;

						public String getCST() {
							return cst;
						}

						public void setCST(String value) {
							this.cst = value;
						}

						public String getVBC() {
							return vbc;
						}

						public void setVBC(String value) {
							this.vbc = value;
						}

						public String getPCOFINS() {
							return pcofins;
						}

						public void setPCOFINS(String value) {
							this.pcofins = value;
						}

						public String getVCOFINS() {
							return vcofins;
						}

						public void setVCOFINS(String value) {
							this.vcofins = value;
						}
					}

					@XmlAccessorType(XmlAccessType.FIELD)
					@XmlType(name = "", propOrder = {"cst", "qbcProd", "vAliqProd", "vcofins"})
					public static class COFINSQtde {

						@XmlElement(name = "CST")
						protected String cst;
						@XmlElement(name = "qBCProd")
						protected String qbcProd;
						@XmlElement(name = "vAliqProd")
						protected String vAliqProd;
						@XmlElement(name = "vCOFINS")
						protected String vcofins;

						public String getCST() {
							return cst;
						}

						public void setCST(String value) {
							this.cst = value;
						}

						public String getQBCProd() {
							return qbcProd;
						}

						public void setQBCProd(String value) {
							this.qbcProd = value;
						}

						public String getVAliqProd() {
							return vAliqProd;
						}

						public void setVAliqProd(String value) {
							this.vAliqProd = value;
						}

						public String getVCOFINS() {
							return vcofins;
						}

						public void setVCOFINS(String value) {
							this.vcofins = value;
						}
					}

					@XmlAccessorType(XmlAccessType.FIELD)
					@XmlType(name = "", propOrder = {"cst"})
					public static class COFINSNT {

						@XmlElement(name = "CST")
						protected String cst;

						public String getCST() {
							return cst;
						}

						public void setCST(String value) {
							this.cst = value;
						}
					}

					// The same six-field order as PISOutr: CST, vBC, pCOFINS, qBCProd, vAliqProd,
					// vCOFINS.
					@XmlAccessorType(XmlAccessType.FIELD)
					@XmlType(name = "", propOrder = {"cst", "vbc", "pcofins", "qbcProd", "vAliqProd", "vcofins"})
					public static class COFINSOutr {

						@XmlElement(name = "CST")
						protected String cst;
						@XmlElement(name = "vBC")
						protected String vbc;
						@XmlElement(name = "pCOFINS")
						protected String pcofins;
						@XmlElement(name = "qBCProd")
						protected String qbcProd;
						@XmlElement(name = "vAliqProd")
						protected String vAliqProd;
						@XmlElement(name = "vCOFINS")
						protected String vcofins;

						public String getCST() {
							return cst;
						}

						public void setCST(String value) {
							this.cst = value;
						}

						public String getVBC() {
							return vbc;
						}

						public void setVBC(String value) {
							this.vbc = value;
						}

						public String getPCOFINS() {
							return pcofins;
						}

						public void setPCOFINS(String value) {
							this.pcofins = value;
						}

						public String getQBCProd() {
							return qbcProd;
						}

						public void setQBCProd(String value) {
							this.qbcProd = value;
						}

						public String getVAliqProd() {
							return vAliqProd;
						}

						public void setVAliqProd(String value) {
							this.vAliqProd = value;
						}

						public String getVCOFINS() {
							return vcofins;
						}

						public void setVCOFINS(String value) {
							this.vcofins = value;
						}
					}
				}

				// Nine strings written from vBCUFDest to vICMSUFRemet, none derived from another.
				// The whole group is omitted when Imposto.icmsufDest is null.
				@XmlAccessorType(XmlAccessType.FIELD)
				@XmlType(name = "", propOrder = {"vbcufDest", "vbcfcpufDest", "pfcpufDest", "picmsufDest", "picmsInter", "picmsInterPart", "vfcpufDest", "vicmsufDest", "vicmsufRemet"})
				public static class ICMSUFDest {

					@XmlElement(name = "vBCUFDest")
					protected String vbcufDest;
					@XmlElement(name = "vBCFCPUFDest")
					protected String vbcfcpufDest;
					@XmlElement(name = "pFCPUFDest")
					protected String pfcpufDest;
					@XmlElement(name = "pICMSUFDest")
					protected String picmsufDest;
					@XmlElement(name = "pICMSInter")
					protected String picmsInter;
					@XmlElement(name = "pICMSInterPart")
					protected String picmsInterPart;
					@XmlElement(name = "vFCPUFDest")
					protected String vfcpufDest;
					@XmlElement(name = "vICMSUFDest")
					protected String vicmsufDest;
					@XmlElement(name = "vICMSUFRemet")
					protected String vicmsufRemet;

					public String getVBCUFDest() {
						return vbcufDest;
					}

					public void setVBCUFDest(String value) {
						this.vbcufDest = value;
					}

					public String getVBCFCPUFDest() {
						return vbcfcpufDest;
					}

					public void setVBCFCPUFDest(String value) {
						this.vbcfcpufDest = value;
					}

					public String getPFCPUFDest() {
						return pfcpufDest;
					}

					public void setPFCPUFDest(String value) {
						this.pfcpufDest = value;
					}

					public String getPICMSUFDest() {
						return picmsufDest;
					}

					public void setPICMSUFDest(String value) {
						this.picmsufDest = value;
					}

					public String getPICMSInter() {
						return picmsInter;
					}

					public void setPICMSInter(String value) {
						this.picmsInter = value;
					}

					public String getPICMSInterPart() {
						return picmsInterPart;
					}

					public void setPICMSInterPart(String value) {
						this.picmsInterPart = value;
					}

					public String getVFCPUFDest() {
						return vfcpufDest;
					}

					public void setVFCPUFDest(String value) {
						this.vfcpufDest = value;
					}

					public String getVICMSUFDest() {
						return vicmsufDest;
					}

					public void setVICMSUFDest(String value) {
						this.vicmsufDest = value;
					}

					public String getVICMSUFRemet() {
						return vicmsufRemet;
					}

					public void setVICMSUFRemet(String value) {
						this.vicmsufRemet = value;
					}
				}
			}

			// Holds pDevol and its own nested IPI class, a different type from Imposto.IPI despite
			// the shared simple name. getIPI here returns ImpostoDevol.IPI, which has the single
			// vIPIDevol field.
			@XmlAccessorType(XmlAccessType.FIELD)
			@XmlType(name = "", propOrder = {"pDevol", "ipi"})
			public static class ImpostoDevol {

				@XmlElement(name = "pDevol")
				protected String pDevol;
				@XmlElement(name = "IPI")
				protected IPI ipi;

				public String getPDevol() {
					return pDevol;
				}

				public void setPDevol(String value) {
					this.pDevol = value;
				}

				public IPI getIPI() {
					return ipi;
				}

				public void setIPI(IPI value) {
					this.ipi = value;
				}

				@XmlAccessorType(XmlAccessType.FIELD)
				@XmlType(name = "", propOrder = {"vipiDevol"})
				public static class IPI {

					@XmlElement(name = "vIPIDevol")
					protected String vipiDevol;

					public String getVIPIDevol() {
						return vipiDevol;
					}

					public void setVIPIDevol(String value) {
						this.vipiDevol = value;
					}
				}
			}
		}

		// Wraps ICMSTot only. A set Total with a null icmsTot writes an empty total element.
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = {"icmsTot"})
		public static class Total {

			@XmlElement(name = "ICMSTot")
			protected ICMSTot icmsTot;

			public ICMSTot getICMSTot() {
				return icmsTot;
			}

			public void setICMSTot(ICMSTot value) {
				this.icmsTot = value;
			}

			// 29 totals written from vBC to vTotTrib, all plain strings stored as given. Nothing
			// here adds up det values, so vProd for two items of "10.00" and "5.00" reads "15.00"
			// only if the caller writes it.
			@XmlAccessorType(XmlAccessType.FIELD)
			@XmlType(name = "", propOrder = {"vbc", "vicms", "vicmsDeson", "vfcpufDest", "vicmsufDest", "vicmsufRemet", "vfcp", "vbcst", "vst", "vfcpst", "vfcpstRet", "qBCMono", "vICMSMono", "qbcMonoReten", "vicmsMonoReten", "qBCMonoRet", "vICMSMonoRet", "vProd", "vFrete", "vSeg", "vDesc", "vii", "vipi", "vipiDevol", "vpis", "vcofins", "vOutro", "vnf", "vTotTrib"})
			public static class ICMSTot {

				@XmlElement(name = "vBC")
				protected String vbc;
				@XmlElement(name = "vICMS")
				protected String vicms;
				@XmlElement(name = "vICMSDeson")
				protected String vicmsDeson;
				@XmlElement(name = "vFCPUFDest")
				protected String vfcpufDest;
				@XmlElement(name = "vICMSUFDest")
				protected String vicmsufDest;
				@XmlElement(name = "vICMSUFRemet")
				protected String vicmsufRemet;
				@XmlElement(name = "vFCP")
				protected String vfcp;
				@XmlElement(name = "vBCST")
				protected String vbcst;
				@XmlElement(name = "vST")
				protected String vst;
				@XmlElement(name = "vFCPST")
				protected String vfcpst;
				@XmlElement(name = "vFCPSTRet")
				protected String vfcpstRet;
				@XmlElement(name = "qBCMono")
				protected String qBCMono;
				@XmlElement(name = "vICMSMono")
				protected String vICMSMono;
				// The field names here (qbcMonoReten, vicmsMonoReten) are spelled differently from
				// the item-level qBCMonoReten in ICMS15, so propOrder entries cannot be copied
				// between the two classes.
				@XmlElement(name = "qBCMonoReten")
				protected String qbcMonoReten;
				@XmlElement(name = "vICMSMonoReten")
				protected String vicmsMonoReten;
				@XmlElement(name = "qBCMonoRet")
				protected String qBCMonoRet;
				@XmlElement(name = "vICMSMonoRet")
				protected String vICMSMonoRet;
				@XmlElement(name = "vProd")
				protected String vProd;
				@XmlElement(name = "vFrete")
				protected String vFrete;
				@XmlElement(name = "vSeg")
				protected String vSeg;
				@XmlElement(name = "vDesc")
				protected String vDesc;
				@XmlElement(name = "vII")
				protected String vii;
				@XmlElement(name = "vIPI")
				protected String vipi;
				@XmlElement(name = "vIPIDevol")
				protected String vipiDevol;
				@XmlElement(name = "vPIS")
				protected String vpis;
				@XmlElement(name = "vCOFINS")
				protected String vcofins;
				@XmlElement(name = "vOutro")
				protected String vOutro;
				@XmlElement(name = "vNF")
				protected String vnf;
				@XmlElement(name = "vTotTrib")
				protected String vTotTrib;

				public String getVBC() {
					return vbc;
				}

				public void setVBC(String value) {
					this.vbc = value;
				}

				public String getVICMS() {
					return vicms;
				}

				public void setVICMS(String value) {
					this.vicms = value;
				}

				public String getVICMSDeson() {
					return vicmsDeson;
				}

				public void setVICMSDeson(String value) {
					this.vicmsDeson = value;
				}

				public String getVFCPUFDest() {
					return vfcpufDest;
				}

				public void setVFCPUFDest(String value) {
					this.vfcpufDest = value;
				}

				public String getVICMSUFDest() {
					return vicmsufDest;
				}

				public void setVICMSUFDest(String value) {
					this.vicmsufDest = value;
				}

				public String getVICMSUFRemet() {
					return vicmsufRemet;
				}

				public void setVICMSUFRemet(String value) {
					this.vicmsufRemet = value;
				}

				public String getVFCP() {
					return vfcp;
				}

				public void setVFCP(String value) {
					this.vfcp = value;
				}

				public String getVBCST() {
					return vbcst;
				}

				public void setVBCST(String value) {
					this.vbcst = value;
				}

				public String getVST() {
					return vst;
				}

				public void setVST(String value) {
					this.vst = value;
				}

				public String getVFCPST() {
					return vfcpst;
				}

				public void setVFCPST(String value) {
					this.vfcpst = value;
				}

				public String getVFCPSTRet() {
					return vfcpstRet;
				}

				public void setVFCPSTRet(String value) {
					this.vfcpstRet = value;
				}

				public String getqBCMono() {
					return qBCMono;
				}

				public void setqBCMono(String value) {
					this.qBCMono = value;
				}

				public String getvICMSMono() {
					return vICMSMono;
				}

				public void setvICMSMono(String value) {
					this.vICMSMono = value;
				}

				public String getQBCMonoReten() {
					return qbcMonoReten;
				}

				public void setQBCMonoReten(String value) {
					this.qbcMonoReten = value;
				}

				public String getVICMSMonoReten() {
					return vicmsMonoReten;
				}

				public void setVICMSMonoReten(String value) {
					this.vicmsMonoReten = value;
				}

				public String getqBCMonoRet() {
					return qBCMonoRet;
				}

				public void setqBCMonoRet(String value) {
					this.qBCMonoRet = value;
				}

				public String getvICMSMonoRet() {
					return vICMSMonoRet;
				}

				public void setvICMSMonoRet(String value) {
					this.vICMSMonoRet = value;
				}

				public String getVProd() {
					return vProd;
				}

				public void setVProd(String value) {
					this.vProd = value;
				}

				public String getVFrete() {
					return vFrete;
				}

				public void setVFrete(String value) {
					this.vFrete = value;
				}

				public String getVSeg() {
					return vSeg;
				}

				public void setVSeg(String value) {
					this.vSeg = value;
				}

				public String getVDesc() {
					return vDesc;
				}

				public void setVDesc(String value) {
					this.vDesc = value;
				}

				public String getVII() {
					return vii;
				}

				public void setVII(String value) {
					this.vii = value;
				}

				public String getVIPI() {
					return vipi;
				}

				public void setVIPI(String value) {
					this.vipi = value;
				}

				public String getVIPIDevol() {
					return vipiDevol;
				}

				public void setVIPIDevol(String value) {
					this.vipiDevol = value;
				}

				public String getVPIS() {
					return vpis;
				}

				public void setVPIS(String value) {
					this.vpis = value;
				}

				public String getVCOFINS() {
					return vcofins;
				}

				public void setVCOFINS(String value) {
					this.vcofins = value;
				}

				public String getVOutro() {
					return vOutro;
				}

				public void setVOutro(String value) {
					this.vOutro = value;
				}

				public String getVNF() {
					return vnf;
				}

				public void setVNF(String value) {
					this.vnf = value;
				}

				public String getVTotTrib() {
					return vTotTrib;
				}

				public void setVTotTrib(String value) {
					this.vTotTrib = value;
				}
			}
		}

		// modFrete, an optional transporta group, an optional TVeiculo and repeated vol entries,
		// in that order.
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = {"modFrete", "transporta", "veicTransp", "vol"})
		public static class Transp {

			@XmlElement(name = "modFrete")
			protected String modFrete;
			@XmlElement(name = "transporta")
			protected Transporta transporta;
			// veicTransp is one TVeiculo reference written between transporta and vol; a null
			// reference omits it.
			@XmlElement(name = "veicTransp")
			protected TVeiculo veicTransp;
			@XmlElement(name = "vol")
			protected List<Vol> vol;

			public String getModFrete() {
				return modFrete;
			}

			public void setModFrete(String value) {
				this.modFrete = value;
			}

			public Transporta getTransporta() {
				return transporta;
			}

			public void setTransporta(Transporta value) {
				this.transporta = value;
			}

			public TVeiculo getVeicTransp() {
				return veicTransp;
			}

			public void setVeicTransp(TVeiculo value) {
				this.veicTransp = value;
			}

			// A lazy list; each entry becomes one vol element, written after veicTransp.
			public List<Vol> getVol() {
				if (vol == null) {
					vol = new ArrayList<>();
				}
				return vol;
			}

			// Seven optional children. UF is typed TUf, and CNPJ and CPF are independent, so both
			// are written when set.
			@XmlAccessorType(XmlAccessType.FIELD)
			@XmlType(name = "", propOrder = {"cnpj", "cpf", "xNome", "ie", "xEnder", "xMun", "uf"})
			public static class Transporta {

				@XmlElement(name = "CNPJ")
				protected String cnpj;
				@XmlElement(name = "CPF")
				protected String cpf;
				@XmlElement(name = "xNome")
				protected String xNome;
				@XmlElement(name = "IE")
				protected String ie;
				@XmlElement(name = "xEnder")
				protected String xEnder;
				@XmlElement(name = "xMun")
				protected String xMun;
				@XmlElement(name = "UF")
				protected TUf uf;

				public String getCNPJ() {
					return cnpj;
				}

				public void setCNPJ(String value) {
					this.cnpj = value;
				}

				public String getCPF() {
					return cpf;
				}

				public void setCPF(String value) {
					this.cpf = value;
				}

				public String getXNome() {
					return xNome;
				}

				public void setXNome(String value) {
					this.xNome = value;
				}

				public String getIE() {
					return ie;
				}

				public void setIE(String value) {
					this.ie = value;
				}

				public String getXEnder() {
					return xEnder;
				}

				public void setXEnder(String value) {
					this.xEnder = value;
				}

				public String getXMun() {
					return xMun;
				}

				public void setXMun(String value) {
					this.xMun = value;
				}

				public TUf getUF() {
					return uf;
				}

				public void setUF(TUf value) {
					this.uf = value;
				}
			}

			// Six strings. pesoL and pesoB are text, so their decimals come from the caller.
			@XmlAccessorType(XmlAccessType.FIELD)
			@XmlType(name = "", propOrder = {"qVol", "esp", "marca", "nVol", "pesoL", "pesoB"})
			public static class Vol {

				@XmlElement(name = "qVol")
				protected String qVol;
				@XmlElement(name = "esp")
				protected String esp;
				@XmlElement(name = "marca")
				protected String marca;
				@XmlElement(name = "nVol")
				protected String nVol;
				@XmlElement(name = "pesoL")
				protected String pesoL;
				@XmlElement(name = "pesoB")
				protected String pesoB;

				public String getQVol() {
					return qVol;
				}

				public void setQVol(String value) {
					this.qVol = value;
				}

				public String getEsp() {
					return esp;
				}

				public void setEsp(String value) {
					this.esp = value;
				}

				public String getMarca() {
					return marca;
				}

				public void setMarca(String value) {
					this.marca = value;
				}

				public String getNVol() {
					return nVol;
				}

				public void setNVol(String value) {
					this.nVol = value;
				}

				public String getPesoL() {
					return pesoL;
				}

				public void setPesoL(String value) {
					this.pesoL = value;
				}

				public String getPesoB() {
					return pesoB;
				}

				public void setPesoB(String value) {
					this.pesoB = value;
				}
			}
		}

		// An optional fat group followed by repeated dup entries.
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = {"fat", "dup"})
		public static class Cobr {

			@XmlElement(name = "fat")
			protected Fat fat;
			@XmlElement(name = "dup")
			protected List<Dup> dup;

			public Fat getFat() {
				return fat;
			}

			public void setFat(Fat value) {
				this.fat = value;
			}

			// A lazy list. Entries are written as dup elements after fat, in the order they were
			// added.
			public List<Dup> getDup() {
				if (dup == null) {
					dup = new ArrayList<>();
				}
				return dup;
			}

			// Four strings; vLiq is not derived from vOrig and vDesc here.
			@XmlAccessorType(XmlAccessType.FIELD)
			@XmlType(name = "", propOrder = {"nFat", "vOrig", "vDesc", "vLiq"})
			public static class Fat {

				@XmlElement(name = "nFat")
				protected String nFat;
				@XmlElement(name = "vOrig")
				protected String vOrig;
				@XmlElement(name = "vDesc")
				protected String vDesc;
				@XmlElement(name = "vLiq")
				protected String vLiq;

				public String getNFat() {
					return nFat;
				}

				public void setNFat(String value) {
					this.nFat = value;
				}

				public String getVOrig() {
					return vOrig;
				}

				public void setVOrig(String value) {
					this.vOrig = value;
				}

				public String getVDesc() {
					return vDesc;
				}

				public void setVDesc(String value) {
					this.vDesc = value;
				}

				public String getVLiq() {
					return vLiq;
				}

				public void setVLiq(String value) {
					this.vLiq = value;
				}
			}

			// Three strings per dup entry; dVenc is text, not a date type.
			@XmlAccessorType(XmlAccessType.FIELD)
			@XmlType(name = "", propOrder = {"nDup", "dVenc", "vDup"})
			public static class Dup {

				@XmlElement(name = "nDup")
				protected String nDup;
				@XmlElement(name = "dVenc")
				protected String dVenc;
				@XmlElement(name = "vDup")
				protected String vDup;

				public String getNDup() {
					return nDup;
				}

				public void setNDup(String value) {
					this.nDup = value;
				}

				public String getDVenc() {
					return dVenc;
				}

				public void setDVenc(String value) {
					this.dVenc = value;
				}

				public String getVDup() {
					return vDup;
				}

				public void setVDup(String value) {
					this.vDup = value;
				}
			}
		}

		// Repeated detPag entries, then vTroco. Nothing checks the vPag values against vTroco or
		// the totals.
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = {"detPag", "vTroco"})
		public static class Pag {

			@XmlElement(name = "detPag")
			protected List<DetPag> detPag;
			@XmlElement(name = "vTroco")
			protected String vTroco;

			// A lazy list; an empty list writes no detPag.
			public List<DetPag> getDetPag() {
				if (detPag == null) {
					detPag = new ArrayList<>();
				}
				return detPag;
			}

			public String getVTroco() {
				return vTroco;
			}

			public void setVTroco(String value) {
				this.vTroco = value;
			}

			// Five children; card is optional and omitted when null.
			@XmlAccessorType(XmlAccessType.FIELD)
			@XmlType(name = "", propOrder = {"indPag", "tPag", "xPag", "vPag", "card"})
			public static class DetPag {

				@XmlElement(name = "indPag")
				protected String indPag;
				@XmlElement(name = "tPag")
				protected String tPag;
				@XmlElement(name = "xPag")
				protected String xPag;
				@XmlElement(name = "vPag")
				protected String vPag;
				@XmlElement(name = "card")
				protected Card card;

				public String getIndPag() {
					return indPag;
				}

				public void setIndPag(String value) {
					this.indPag = value;
				}

				public String getTPag() {
					return tPag;
				}

				public void setTPag(String value) {
					this.tPag = value;
				}

				public String getXPag() {
					return xPag;
				}

				public void setXPag(String value) {
					this.xPag = value;
				}

				public String getVPag() {
					return vPag;
				}

				public void setVPag(String value) {
					this.vPag = value;
				}

				public Card getCard() {
					return card;
				}

				public void setCard(Card value) {
					this.card = value;
				}

				// Four strings. This CNPJ field is separate from every other CNPJ field in the
				// tree.
				@XmlAccessorType(XmlAccessType.FIELD)
				@XmlType(name = "", propOrder = {"tpIntegra", "cnpj", "tBand", "cAut"})
				public static class Card {

					@XmlElement(name = "tpIntegra")
					protected String tpIntegra;
					@XmlElement(name = "CNPJ")
					protected String cnpj;
					@XmlElement(name = "tBand")
					protected String tBand;
					@XmlElement(name = "cAut")
					protected String cAut;

					public String getTpIntegra() {
						return tpIntegra;
					}

					public void setTpIntegra(String value) {
						this.tpIntegra = value;
					}

					public String getCNPJ() {
						return cnpj;
					}

					public void setCNPJ(String value) {
						this.cnpj = value;
					}

					public String getTBand() {
						return tBand;
					}

					public void setTBand(String value) {
						this.tBand = value;
					}

					public String getCAut() {
						return cAut;
					}

					public void setCAut(String value) {
						this.cAut = value;
					}
				}
			}
		}

		// Two strings, CNPJ then idCadIntTran.
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = {"cnpj", "idCadIntTran"})
		public static class InfIntermed {

			@XmlElement(name = "CNPJ")
			protected String cnpj;
			@XmlElement(name = "idCadIntTran")
			protected String idCadIntTran;

			public String getCNPJ() {
				return cnpj;
			}

			public void setCNPJ(String value) {
				this.cnpj = value;
			}

			public String getIdCadIntTran() {
				return idCadIntTran;
			}

			public void setIdCadIntTran(String value) {
				this.idCadIntTran = value;
			}
		}

		// Two free-text fields, then repeated obsCont entries.
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = {"infAdFisco", "infCpl", "obsCont"})
		public static class InfAdic {

			@XmlElement(name = "infAdFisco")
			protected String infAdFisco;
			@XmlElement(name = "infCpl")
			protected String infCpl;
			@XmlElement(name = "obsCont")
			protected List<ObsCont> obsCont;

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

			// A lazy list of obsCont entries, written after infCpl.
			public List<ObsCont> getObsCont() {
				if (obsCont == null) {
					obsCont = new ArrayList<>();
				}
				return obsCont;
			}

			// xCampo is an attribute, so it is not in propOrder, and xTexto is the only child
			// element. For example, an entry with xCampo "A" and xTexto "B" marshals as obsCont
			// with xCampo="A", wrapping an xTexto element holding B.
			@XmlAccessorType(XmlAccessType.FIELD)
			@XmlType(name = "", propOrder = {"xTexto"})
			public static class ObsCont {

				@XmlElement(name = "xTexto")
				protected String xTexto;
				@XmlAttribute(name = "xCampo", required = true)
				protected String xCampo;

				public String getXTexto() {
					return xTexto;
				}

				public void setXTexto(String value) {
					this.xTexto = value;
				}

				public String getXCampo() {
					return xCampo;
				}

				public void setXCampo(String value) {
					this.xCampo = value;
				}
			}
		}

		// UFSaidaPais is typed TUfEmi; xLocExporta and xLocDespacho are strings.
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = {"ufSaidaPais", "xLocExporta", "xLocDespacho"})
		public static class Exporta {

			@XmlElement(name = "UFSaidaPais")
			protected TUfEmi ufSaidaPais;
			@XmlElement(name = "xLocExporta")
			protected String xLocExporta;
			@XmlElement(name = "xLocDespacho")
			protected String xLocDespacho;

			public TUfEmi getUFSaidaPais() {
				return ufSaidaPais;
			}

			public void setUFSaidaPais(TUfEmi value) {
				this.ufSaidaPais = value;
			}

			public String getXLocExporta() {
				return xLocExporta;
			}

			public void setXLocExporta(String value) {
				this.xLocExporta = value;
			}

			public String getXLocDespacho() {
				return xLocDespacho;
			}

			public void setXLocDespacho(String value) {
				this.xLocDespacho = value;
			}
		}
	}

	// A direct child of the root, outside infNFe. qrCode and urlChave are stored as given, so
	// nothing here builds the QR text from infNFe. Leaving the object null drops the infNFeSupl
	// element entirely.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {"qrCode", "urlChave"})
	public static class InfNFeSupl {

		@XmlElement(name = "qrCode")
		protected String qrCode;
		@XmlElement(name = "urlChave")
		protected String urlChave;

		public String getQrCode() {
			return qrCode;
		}

		public void setQrCode(String value) {
			this.qrCode = value;
		}

		public String getUrlChave() {
			return urlChave;
		}

		public void setUrlChave(String value) {
			this.urlChave = value;
		}
	}
}
