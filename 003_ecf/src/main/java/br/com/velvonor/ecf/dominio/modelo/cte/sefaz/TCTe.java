/*
 * JAXB object tree for the CT-e document: the root CTe element holds infCte and infCTeSupl, and
 * every XML group beneath is a static nested class whose annotated fields map one-to-one to
 * elements or attributes. With field access, the propOrder on each class fixes the output order no
 * matter when setters run, and null fields are not written. Repeating groups are lists created on
 * the first getter call, so callers build them by adding to the returned list.
 */
package br.com.velvonor.ecf.dominio.modelo.cte.sefaz;

import br.com.velvonor.ecf.dominio.modelo.sefaz.TUf;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * CT-e modelo 57 (leiaute 4.00). conteudoXml guarda o XML assinado e não vai para o documento.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TCTe", propOrder = {"infCte", "infCTeSupl"})
@XmlRootElement(name = "CTe")
public class TCTe {

	// Holds all fiscal content and is marshalled as the first child of CTe, before infCTeSupl.
	@XmlElement(name = "infCte")
	protected InfCte infCte;

	// When set, even to an object with no fields, this marshals as an empty infCTeSupl element;
	// when null nothing is written.
	@XmlElement(name = "infCTeSupl")
	protected InfCTeSupl infCTeSupl;

	// Skipped by both marshalling and unmarshalling, so a TCTe read from XML has this null until
	// setConteudoXml is called.
	@XmlTransient
	protected String conteudoXml;

	public InfCte getInfCte() {
		return infCte;
	}

	public void setInfCte(InfCte value) {
		this.infCte = value;
	}

	public InfCTeSupl getInfCTeSupl() {
		return infCTeSupl;
	}

	public void setInfCTeSupl(InfCTeSupl value) {
		this.infCTeSupl = value;
	}

	public String getConteudoXml() {
		return conteudoXml;
	}

	public void setConteudoXml(String value) {
		this.conteudoXml = value;
	}

	// Fourteen children in fixed order. Nothing here stops infCTeNorm, infCteComp and infCteAnu
	// from being set together; every non-null one is written, so keeping to a single one is up to
	// the code that builds the tree.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {"ide", "compl", "emit", "rem", "exped", "receb", "dest", "vPrest", "imp", "infCTeNorm", "infCteComp", "infCteAnu", "autXML", "infRespTec"})
	public static class InfCte {

		@XmlElement(name = "ide")
		protected Ide ide;

		@XmlElement(name = "compl")
		protected Compl compl;

		@XmlElement(name = "emit")
		protected Emit emit;

		@XmlElement(name = "rem")
		protected Rem rem;

		@XmlElement(name = "exped")
		protected Exped exped;

		@XmlElement(name = "receb")
		protected Receb receb;

		@XmlElement(name = "dest")
		protected Dest dest;

		@XmlElement(name = "vPrest")
		protected VPrest vPrest;

		@XmlElement(name = "imp")
		protected Imp imp;

		// Only a setter is declared for this group; code outside the package cannot read it back
		// from InfCte.
		@XmlElement(name = "infCTeNorm")
		protected InfCTeNorm infCTeNorm;

		@XmlElement(name = "infCteComp")
		protected InfCteComp infCteComp;

		@XmlElement(name = "infCteAnu")
		protected InfCteAnu infCteAnu;

		// Each AutXML added to the list from getAutXML becomes one autXML element, placed after
		// infCteAnu and before infRespTec.
		@XmlElement(name = "autXML")
		protected List<AutXML> autXML;

		@XmlElement(name = "infRespTec")
		protected TRespTec infRespTec;

		// Both attributes are declared required, but nothing in this class fills them; the caller
		// must set versao and Id before marshalling for them to appear.
		@XmlAttribute(name = "versao", required = true)
		protected String versao;

		// Marshalled as the attribute Id with a capital I, though the field and accessors use id.
		@XmlAttribute(name = "Id", required = true)
		protected String id;

		public Ide getIde() {
			return ide;
		}

		public void setIde(Ide value) {
			this.ide = value;
		}

		public Compl getCompl() {
			return compl;
		}

		public void setCompl(Compl value) {
			this.compl = value;
		}

		public Emit getEmit() {
			return emit;
		}

		public void setEmit(Emit value) {
			this.emit = value;
		}

		public Rem getRem() {
			return rem;
		}

		public void setRem(Rem value) {
			this.rem = value;
		}

		public Exped getExped() {
			return exped;
		}

		public void setExped(Exped value) {
			this.exped = value;
		}

		public Receb getReceb() {
			return receb;
		}

		public void setReceb(Receb value) {
			this.receb = value;
		}

		public Dest getDest() {
			return dest;
		}

		public void setDest(Dest value) {
			this.dest = value;
		}

		public VPrest getVPrest() {
			return vPrest;
		}

		public void setVPrest(VPrest value) {
			this.vPrest = value;
		}

		public Imp getImp() {
			return imp;
		}

		public void setImp(Imp value) {
			this.imp = value;
		}

		public void setInfCTeNorm(InfCTeNorm value) {
			this.infCTeNorm = value;
		}

		public InfCteComp getInfCteComp() {
			return infCteComp;
		}

		public void setInfCteComp(InfCteComp value) {
			this.infCteComp = value;
		}

		public InfCteAnu getInfCteAnu() {
			return infCteAnu;
		}

		public void setInfCteAnu(InfCteAnu value) {
			this.infCteAnu = value;
		}

		public List<AutXML> getAutXML() {
			if (autXML == null) {
				autXML = new ArrayList<AutXML>();
			}
			return autXML;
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

		// The ide group in 34-element order from cUF through xJust. A new field must be added both
		// as a field and at its place in propOrder, because JAXB rejects a class whose propOrder
		// omits a mapped field when the context is built.
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = {"cUF", "cCT", "cFOP", "natOp", "mod", "serie", "nCT", "dhEmi", "tpImp", "tpEmis", "cDV", "tpAmb", "tpCTe", "procEmi", "verProc", "indGlobalizado", "cMunEnv", "xMunEnv", "uFEnv", "modal", "tpServ", "cMunIni", "xMunIni", "uFIni", "cMunFim", "xMunFim", "uFFim", "retira", "xDetRetira", "indIEToma", "toma3", "toma4", "dhCont", "xJust"})
		public static class Ide {

			@XmlElement(name = "cUF")
			protected String cUF;

			@XmlElement(name = "cCT")
			protected String cCT;

			// Element name CFOP in upper case for field cFOP; UFEnv, UFIni and UFFim below follow
			// the same annotation-name rule.
			@XmlElement(name = "CFOP")
			protected String cFOP;

			@XmlElement(name = "natOp")
			protected String natOp;

			@XmlElement(name = "mod")
			protected String mod;

			@XmlElement(name = "serie")
			protected String serie;

			@XmlElement(name = "nCT")
			protected String nCT;

			@XmlElement(name = "dhEmi")
			protected String dhEmi;

			@XmlElement(name = "tpImp")
			protected String tpImp;

			@XmlElement(name = "tpEmis")
			protected String tpEmis;

			@XmlElement(name = "cDV")
			protected String cDV;

			@XmlElement(name = "tpAmb")
			protected String tpAmb;

			@XmlElement(name = "tpCTe")
			protected String tpCTe;

			@XmlElement(name = "procEmi")
			protected String procEmi;

			@XmlElement(name = "verProc")
			protected String verProc;

			@XmlElement(name = "indGlobalizado")
			protected String indGlobalizado;

			@XmlElement(name = "cMunEnv")
			protected String cMunEnv;

			@XmlElement(name = "xMunEnv")
			protected String xMunEnv;

			// UFEnv, UFIni and UFFim use TUf, so their text comes from that type's XML mapping
			// rather than from a free String.
			@XmlElement(name = "UFEnv")
			protected TUf uFEnv;

			@XmlElement(name = "modal")
			protected String modal;

			@XmlElement(name = "tpServ")
			protected String tpServ;

			@XmlElement(name = "cMunIni")
			protected String cMunIni;

			@XmlElement(name = "xMunIni")
			protected String xMunIni;

			@XmlElement(name = "UFIni")
			protected TUf uFIni;

			@XmlElement(name = "cMunFim")
			protected String cMunFim;

			@XmlElement(name = "xMunFim")
			protected String xMunFim;

			@XmlElement(name = "UFFim")
			protected TUf uFFim;

			@XmlElement(name = "retira")
			protected String retira;

			@XmlElement(name = "xDetRetira")
			protected String xDetRetira;

			@XmlElement(name = "indIEToma")
			protected String indIEToma;

			// toma3 and toma4 are independent fields; if both are set, both are written, toma3
			// first.
			@XmlElement(name = "toma3")
			protected Toma3 toma3;

			@XmlElement(name = "toma4")
			protected Toma4 toma4;

			@XmlElement(name = "dhCont")
			protected String dhCont;

			@XmlElement(name = "xJust")
			protected String xJust;

			public String getCUF() {
				return cUF;
			}

			public void setCUF(String value) {
				this.cUF = value;
			}

			public void setCCT(String value) {
				this.cCT = value;
			}

			public String getCFOP() {
				return cFOP;
			}

			public void setCFOP(String value) {
				this.cFOP = value;
			}

			public String getNatOp() {
				return natOp;
			}

			public void setNatOp(String value) {
				this.natOp = value;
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

			public void setNCT(String value) {
				this.nCT = value;
			}

			public String getDhEmi() {
				return dhEmi;
			}

			public void setDhEmi(String value) {
				this.dhEmi = value;
			}

			public void setTpImp(String value) {
				this.tpImp = value;
			}

			public void setTpEmis(String value) {
				this.tpEmis = value;
			}

			public void setCDV(String value) {
				this.cDV = value;
			}

			public String getTpAmb() {
				return tpAmb;
			}

			public void setTpAmb(String value) {
				this.tpAmb = value;
			}

			public void setTpCTe(String value) {
				this.tpCTe = value;
			}

			public void setProcEmi(String value) {
				this.procEmi = value;
			}

			public void setVerProc(String value) {
				this.verProc = value;
			}

			public void setIndGlobalizado(String value) {
				this.indGlobalizado = value;
			}

			public void setCMunEnv(String value) {
				this.cMunEnv = value;
			}

			public void setXMunEnv(String value) {
				this.xMunEnv = value;
			}

			public void setUFEnv(TUf value) {
				this.uFEnv = value;
			}

			public String getModal() {
				return modal;
			}

			public void setModal(String value) {
				this.modal = value;
			}

			public void setTpServ(String value) {
				this.tpServ = value;
			}

			public void setCMunIni(String value) {
				this.cMunIni = value;
			}

			public void setXMunIni(String value) {
				this.xMunIni = value;
			}

			public void setUFIni(TUf value) {
				this.uFIni = value;
			}

			public void setCMunFim(String value) {
				this.cMunFim = value;
			}

			public void setXMunFim(String value) {
				this.xMunFim = value;
			}

			public void setUFFim(TUf value) {
				this.uFFim = value;
			}

			public void setRetira(String value) {
				this.retira = value;
			}

			public void setXDetRetira(String value) {
				this.xDetRetira = value;
			}

			public void setIndIEToma(String value) {
				this.indIEToma = value;
			}

			public Toma3 getToma3() {
				return toma3;
			}

			public void setToma3(Toma3 value) {
				this.toma3 = value;
			}

			public Toma4 getToma4() {
				return toma4;
			}

			public void setToma4(Toma4 value) {
				this.toma4 = value;
			}

			public void setDhCont(String value) {
				this.dhCont = value;
			}

			public void setXJust(String value) {
				this.xJust = value;
			}

			// Holds only the toma code; unlike Toma4 it carries no identification or address.
			@XmlAccessorType(XmlAccessType.FIELD)
			@XmlType(name = "", propOrder = {"toma"})
			public static class Toma3 {

				@XmlElement(name = "toma")
				protected String toma;

				public void setToma(String value) {
					this.toma = value;
				}

			}

			// Full taker block: toma, CNPJ, CPF, IE, names, phone, the TEndereco address and
			// email, in that order; both CNPJ and CPF are written if both are set.
			@XmlAccessorType(XmlAccessType.FIELD)
			@XmlType(name = "", propOrder = {"toma", "cNPJ", "cPF", "iE", "xNome", "xFant", "fone", "enderToma", "email"})
			public static class Toma4 {

				@XmlElement(name = "toma")
				protected String toma;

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

				@XmlElement(name = "fone")
				protected String fone;

				@XmlElement(name = "enderToma")
				protected TEndereco enderToma;

				@XmlElement(name = "email")
				protected String email;

				public void setToma(String value) {
					this.toma = value;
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

				public String getFone() {
					return fone;
				}

				public void setFone(String value) {
					this.fone = value;
				}

				public void setEnderToma(TEndereco value) {
					this.enderToma = value;
				}

				public String getEmail() {
					return email;
				}

				public void setEmail(String value) {
					this.email = value;
				}

			}

		}

		// The element names Entrega, ObsCont and ObsFisco start with a capital letter while their
		// fields do not; the annotation names are what appear in the XML.
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = {"xCaracAd", "xCaracSer", "xEmi", "fluxo", "entrega", "origCalc", "destCalc", "xObs", "obsCont", "obsFisco"})
		public static class Compl {

			@XmlElement(name = "xCaracAd")
			protected String xCaracAd;

			@XmlElement(name = "xCaracSer")
			protected String xCaracSer;

			@XmlElement(name = "xEmi")
			protected String xEmi;

			@XmlElement(name = "fluxo")
			protected Fluxo fluxo;

			@XmlElement(name = "Entrega")
			protected Entrega entrega;

			@XmlElement(name = "origCalc")
			protected String origCalc;

			@XmlElement(name = "destCalc")
			protected String destCalc;

			@XmlElement(name = "xObs")
			protected String xObs;

			@XmlElement(name = "ObsCont")
			protected List<ObsCont> obsCont;

			@XmlElement(name = "ObsFisco")
			protected List<ObsFisco> obsFisco;

			public void setXCaracAd(String value) {
				this.xCaracAd = value;
			}

			public void setXCaracSer(String value) {
				this.xCaracSer = value;
			}

			public void setXEmi(String value) {
				this.xEmi = value;
			}

			public void setFluxo(Fluxo value) {
				this.fluxo = value;
			}

			public Entrega getEntrega() {
				return entrega;
			}

			public void setEntrega(Entrega value) {
				this.entrega = value;
			}

			public void setOrigCalc(String value) {
				this.origCalc = value;
			}

			public void setDestCalc(String value) {
				this.destCalc = value;
			}

			public void setXObs(String value) {
				this.xObs = value;
			}

			// ObsCont and ObsFisco lists are created on first access; each entry becomes one
			// element, all ObsCont entries before all ObsFisco ones.
			public List<ObsCont> getObsCont() {
				if (obsCont == null) {
					obsCont = new ArrayList<ObsCont>();
				}
				return obsCont;
			}

			public List<ObsFisco> getObsFisco() {
				if (obsFisco == null) {
					obsFisco = new ArrayList<ObsFisco>();
				}
				return obsFisco;
			}

			// Has no mapped fields, so a Fluxo given to setFluxo marshals as an empty fluxo
			// element.
			@XmlAccessorType(XmlAccessType.FIELD)
			@XmlType(name = "", propOrder = {})
			public static class Fluxo {

				@XmlAccessorType(XmlAccessType.FIELD)
				@XmlType(name = "", propOrder = {})
				public static class Pass {

				}

			}

			// Likewise has no mapped fields: a non-null entrega produces an empty Entrega element.
			@XmlAccessorType(XmlAccessType.FIELD)
			@XmlType(name = "", propOrder = {})
			public static class Entrega {

				@XmlAccessorType(XmlAccessType.FIELD)
				@XmlType(name = "", propOrder = {})
				public static class SemData {

				}

				@XmlAccessorType(XmlAccessType.FIELD)
				@XmlType(name = "", propOrder = {})
				public static class ComData {

				}

				@XmlAccessorType(XmlAccessType.FIELD)
				@XmlType(name = "", propOrder = {})
				public static class NoPeriodo {

				}

				@XmlAccessorType(XmlAccessType.FIELD)
				@XmlType(name = "", propOrder = {})
				public static class SemHora {

				}

				@XmlAccessorType(XmlAccessType.FIELD)
				@XmlType(name = "", propOrder = {})
				public static class ComHora {

				}

				@XmlAccessorType(XmlAccessType.FIELD)
				@XmlType(name = "", propOrder = {})
				public static class NoInter {

				}

			}

			// Mixes an attribute and an element: an entry with xCampo "A" and xTexto "B" marshals
			// as an ObsCont element with attribute xCampo="A" wrapping an xTexto child holding B.
			@XmlAccessorType(XmlAccessType.FIELD)
			@XmlType(name = "", propOrder = {"xTexto"})
			public static class ObsCont {

				@XmlAttribute(name = "xCampo", required = true)
				protected String xCampo;

				@XmlElement(name = "xTexto")
				protected String xTexto;

				public void setXCampo(String value) {
					this.xCampo = value;
				}

				public void setXTexto(String value) {
					this.xTexto = value;
				}

			}

			// Same shape as ObsCont, written under the ObsFisco element name.
			@XmlAccessorType(XmlAccessType.FIELD)
			@XmlType(name = "", propOrder = {"xTexto"})
			public static class ObsFisco {

				@XmlAttribute(name = "xCampo", required = true)
				protected String xCampo;

				@XmlElement(name = "xTexto")
				protected String xTexto;

				public void setXCampo(String value) {
					this.xCampo = value;
				}

				public void setXTexto(String value) {
					this.xTexto = value;
				}

			}

		}

		// Issuer block written as CNPJ, IE, xNome, xFant, the TEndeEmi address, then CRT.
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = {"cNPJ", "iE", "xNome", "xFant", "enderEmit", "cRT"})
		public static class Emit {

			@XmlElement(name = "CNPJ")
			protected String cNPJ;

			@XmlElement(name = "IE")
			protected String iE;

			@XmlElement(name = "xNome")
			protected String xNome;

			@XmlElement(name = "xFant")
			protected String xFant;

			@XmlElement(name = "enderEmit")
			protected TEndeEmi enderEmit;

			@XmlElement(name = "CRT")
			protected String cRT;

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

			// Fills the CRT element; the method is named setCrt rather than following the cRT
			// field's casing, and no getter is declared.
			public void setCrt(String value) {
				this.cRT = value;
			}

		}

		// Sender block with both CNPJ and CPF fields; any non-null one is written, so setting only
		// the applicable one is up to the caller. Exped, Receb and Dest repeat this shape without
		// xFant.
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = {"cNPJ", "cPF", "iE", "xNome", "xFant", "fone", "enderReme", "email"})
		public static class Rem {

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

			@XmlElement(name = "fone")
			protected String fone;

			@XmlElement(name = "enderReme")
			protected TEndereco enderReme;

			@XmlElement(name = "email")
			protected String email;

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

			public String getFone() {
				return fone;
			}

			public void setFone(String value) {
				this.fone = value;
			}

			public void setEnderReme(TEndereco value) {
				this.enderReme = value;
			}

			public String getEmail() {
				return email;
			}

			public void setEmail(String value) {
				this.email = value;
			}

		}

		// Same layout as Rem without xFant, with the address under enderExped and no getter for
		// it.
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = {"cNPJ", "cPF", "iE", "xNome", "fone", "enderExped", "email"})
		public static class Exped {

			@XmlElement(name = "CNPJ")
			protected String cNPJ;

			@XmlElement(name = "CPF")
			protected String cPF;

			@XmlElement(name = "IE")
			protected String iE;

			@XmlElement(name = "xNome")
			protected String xNome;

			@XmlElement(name = "fone")
			protected String fone;

			@XmlElement(name = "enderExped")
			protected TEndereco enderExped;

			@XmlElement(name = "email")
			protected String email;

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

			public String getFone() {
				return fone;
			}

			public void setFone(String value) {
				this.fone = value;
			}

			public void setEnderExped(TEndereco value) {
				this.enderExped = value;
			}

			public String getEmail() {
				return email;
			}

			public void setEmail(String value) {
				this.email = value;
			}

		}

		// Same layout as Exped, with the address under enderReceb and no getter for it.
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = {"cNPJ", "cPF", "iE", "xNome", "fone", "enderReceb", "email"})
		public static class Receb {

			@XmlElement(name = "CNPJ")
			protected String cNPJ;

			@XmlElement(name = "CPF")
			protected String cPF;

			@XmlElement(name = "IE")
			protected String iE;

			@XmlElement(name = "xNome")
			protected String xNome;

			@XmlElement(name = "fone")
			protected String fone;

			@XmlElement(name = "enderReceb")
			protected TEndereco enderReceb;

			@XmlElement(name = "email")
			protected String email;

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

			public String getFone() {
				return fone;
			}

			public void setFone(String value) {
				this.fone = value;
			}

			public void setEnderReceb(TEndereco value) {
				this.enderReceb = value;
			}

			public String getEmail() {
				return email;
			}

			public void setEmail(String value) {
				this.email = value;
			}

		}

		// Same layout as Exped, with the address under enderDest; unlike Rem, Exped and Receb, it
		// exposes a getter for its address.
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = {"cNPJ", "cPF", "iE", "xNome", "fone", "enderDest", "email"})
		public static class Dest {

			@XmlElement(name = "CNPJ")
			protected String cNPJ;

			@XmlElement(name = "CPF")
			protected String cPF;

			@XmlElement(name = "IE")
			protected String iE;

			@XmlElement(name = "xNome")
			protected String xNome;

			@XmlElement(name = "fone")
			protected String fone;

			@XmlElement(name = "enderDest")
			protected TEndereco enderDest;

			@XmlElement(name = "email")
			protected String email;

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

			public String getFone() {
				return fone;
			}

			public void setFone(String value) {
				this.fone = value;
			}

			public TEndereco getEnderDest() {
				return enderDest;
			}

			public void setEnderDest(TEndereco value) {
				this.enderDest = value;
			}

			public String getEmail() {
				return email;
			}

			public void setEmail(String value) {
				this.email = value;
			}

		}

		// vTPrest and vRec are strings, so amounts must already be formatted as the XML expects;
		// breakdown items go in the Comp list.
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = {"vTPrest", "vRec", "comp"})
		public static class VPrest {

			@XmlElement(name = "vTPrest")
			protected String vTPrest;

			@XmlElement(name = "vRec")
			protected String vRec;

			@XmlElement(name = "Comp")
			protected List<Comp> comp;

			public void setVTPrest(String value) {
				this.vTPrest = value;
			}

			public void setVRec(String value) {
				this.vRec = value;
			}

			// Each Comp added here becomes one Comp element after vRec, in insertion order: adding
			// components A then B writes A's block before B's.
			public List<Comp> getComp() {
				if (comp == null) {
					comp = new ArrayList<Comp>();
				}
				return comp;
			}

			@XmlAccessorType(XmlAccessType.FIELD)
			@XmlType(name = "", propOrder = {"xNome", "vComp"})
			public static class Comp {

				@XmlElement(name = "xNome")
				protected String xNome;

				@XmlElement(name = "vComp")
				protected String vComp;

				public String getXNome() {
					return xNome;
				}

				public void setXNome(String value) {
					this.xNome = value;
				}

				public void setVComp(String value) {
					this.vComp = value;
				}

			}

		}

		// ICMS uses TImp, whose own mapping decides its XML content, followed by infAdFisco and
		// the optional ICMSUFFim block.
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = {"iCMS", "infAdFisco", "iCMSUFFim"})
		public static class Imp {

			@XmlElement(name = "ICMS")
			protected TImp iCMS;

			@XmlElement(name = "infAdFisco")
			protected String infAdFisco;

			@XmlElement(name = "ICMSUFFim")
			protected ICMSUFFim iCMSUFFim;

			public TImp getICMS() {
				return iCMS;
			}

			public void setICMS(TImp value) {
				this.iCMS = value;
			}

			public String getInfAdFisco() {
				return infAdFisco;
			}

			public void setInfAdFisco(String value) {
				this.infAdFisco = value;
			}

			public void setICMSUFFim(ICMSUFFim value) {
				this.iCMSUFFim = value;
			}

			// Seven string values written in propOrder from vBCUFFim to vICMSUFIni; with setters
			// only, the block cannot be read back through this class.
			@XmlAccessorType(XmlAccessType.FIELD)
			@XmlType(name = "", propOrder = {"vBCUFFim", "pFCPUFFim", "pICMSUFFim", "pICMSInter", "vFCPUFFim", "vICMSUFFim", "vICMSUFIni"})
			public static class ICMSUFFim {

				@XmlElement(name = "vBCUFFim")
				protected String vBCUFFim;

				@XmlElement(name = "pFCPUFFim")
				protected String pFCPUFFim;

				@XmlElement(name = "pICMSUFFim")
				protected String pICMSUFFim;

				@XmlElement(name = "pICMSInter")
				protected String pICMSInter;

				@XmlElement(name = "vFCPUFFim")
				protected String vFCPUFFim;

				@XmlElement(name = "vICMSUFFim")
				protected String vICMSUFFim;

				@XmlElement(name = "vICMSUFIni")
				protected String vICMSUFIni;

				public void setVBCUFFim(String value) {
					this.vBCUFFim = value;
				}

				public void setPFCPUFFim(String value) {
					this.pFCPUFFim = value;
				}

				public void setPICMSUFFim(String value) {
					this.pICMSUFFim = value;
				}

				public void setPICMSInter(String value) {
					this.pICMSInter = value;
				}

				public void setVFCPUFFim(String value) {
					this.vFCPUFFim = value;
				}

				public void setVICMSUFFim(String value) {
					this.vICMSUFFim = value;
				}

				public void setVICMSUFIni(String value) {
					this.vICMSUFIni = value;
				}

			}

		}

		/**
		 * getInfDoc cria o grupo na primeira chamada, para os documentos serem acrescentados direto nas listas.
		 */
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = {"infCarga", "infDoc", "docAnt", "infModal", "infCteSub", "infGlobalizado"})
		public static class InfCTeNorm {

			@XmlElement(name = "infCarga")
			protected InfCarga infCarga;

			@XmlElement(name = "infDoc")
			protected InfDoc infDoc;

			@XmlElement(name = "docAnt")
			protected DocAnt docAnt;

			@XmlElement(name = "infModal")
			protected InfModal infModal;

			@XmlElement(name = "infCteSub")
			protected InfCteSub infCteSub;

			@XmlElement(name = "infGlobalizado")
			protected InfGlobalizado infGlobalizado;

			public InfCarga getInfCarga() {
				return infCarga;
			}

			public void setInfCarga(InfCarga value) {
				this.infCarga = value;
			}

			// Any call creates the group, even one made only to read it; after that infDoc is
			// non-null and marshals at least as an empty infDoc element.
			public InfDoc getInfDoc() {
				if (infDoc == null) {
					infDoc = new InfDoc();
				}
				return infDoc;
			}

			public void setInfDoc(InfDoc value) {
				this.infDoc = value;
			}

			// Unlike getInfDoc, this returns null until setDocAnt is called; the same holds for
			// getInfModal, getInfCteSub and getInfGlobalizado.
			public DocAnt getDocAnt() {
				return docAnt;
			}

			public void setDocAnt(DocAnt value) {
				this.docAnt = value;
			}

			public InfModal getInfModal() {
				return infModal;
			}

			public void setInfModal(InfModal value) {
				this.infModal = value;
			}

			public InfCteSub getInfCteSub() {
				return infCteSub;
			}

			public void setInfCteSub(InfCteSub value) {
				this.infCteSub = value;
			}

			public InfGlobalizado getInfGlobalizado() {
				return infGlobalizado;
			}

			public void setInfGlobalizado(InfGlobalizado value) {
				this.infGlobalizado = value;
			}

			// Cargo block; vCarga is text and the quantities go in the infQ list, one infQ element
			// per entry.
			@XmlAccessorType(XmlAccessType.FIELD)
			@XmlType(name = "", propOrder = {"vCarga", "proPred", "xOutCat", "infQ"})
			public static class InfCarga {

				@XmlElement(name = "vCarga")
				protected String vCarga;

				@XmlElement(name = "proPred")
				protected String proPred;

				@XmlElement(name = "xOutCat")
				protected String xOutCat;

				@XmlElement(name = "infQ")
				protected List<InfQ> infQ;

				public void setVCarga(String value) {
					this.vCarga = value;
				}

				public void setProPred(String value) {
					this.proPred = value;
				}

				public void setXOutCat(String value) {
					this.xOutCat = value;
				}

				public List<InfQ> getInfQ() {
					if (infQ == null) {
						infQ = new ArrayList<InfQ>();
					}
					return infQ;
				}

				// One quantity line: unit code, measure type and quantity, all as text.
				@XmlAccessorType(XmlAccessType.FIELD)
				@XmlType(name = "", propOrder = {"cUnid", "tpMed", "qCarga"})
				public static class InfQ {

					@XmlElement(name = "cUnid")
					protected String cUnid;

					@XmlElement(name = "tpMed")
					protected String tpMed;

					@XmlElement(name = "qCarga")
					protected String qCarga;

					public void setCUnid(String value) {
						this.cUnid = value;
					}

					public void setTpMed(String value) {
						this.tpMed = value;
					}

					public void setQCarga(String value) {
						this.qCarga = value;
					}

				}

			}

			// Written as all infNF entries, then all infNFe, then all infOutros, whatever order
			// items were added across the three lists.
			@XmlAccessorType(XmlAccessType.FIELD)
			@XmlType(name = "", propOrder = {"infNF", "infNFe", "infOutros"})
			public static class InfDoc {

				@XmlElement(name = "infNF")
				protected List<InfNF> infNF;

				@XmlElement(name = "infNFe")
				protected List<InfNFe> infNFe;

				@XmlElement(name = "infOutros")
				protected List<InfOutros> infOutros;

				public List<InfNF> getInfNF() {
					if (infNF == null) {
						infNF = new ArrayList<InfNF>();
					}
					return infNF;
				}

				public List<InfNFe> getInfNFe() {
					if (infNFe == null) {
						infNFe = new ArrayList<InfNFe>();
					}
					return infNFe;
				}

				public List<InfOutros> getInfOutros() {
					if (infOutros == null) {
						infOutros = new ArrayList<InfOutros>();
					}
					return infOutros;
				}

				// Paper invoice reference with thirteen text fields in fixed order from mod to
				// PIN; nothing is computed here, so totals must be set already formatted.
				@XmlAccessorType(XmlAccessType.FIELD)
				@XmlType(name = "", propOrder = {"mod", "serie", "nDoc", "dEmi", "vBC", "vICMS", "vBCST", "vST", "vProd", "vNF", "nCFOP", "nPeso", "pIN"})
				public static class InfNF {

					@XmlElement(name = "mod")
					protected String mod;

					@XmlElement(name = "serie")
					protected String serie;

					@XmlElement(name = "nDoc")
					protected String nDoc;

					@XmlElement(name = "dEmi")
					protected String dEmi;

					@XmlElement(name = "vBC")
					protected String vBC;

					@XmlElement(name = "vICMS")
					protected String vICMS;

					@XmlElement(name = "vBCST")
					protected String vBCST;

					@XmlElement(name = "vST")
					protected String vST;

					@XmlElement(name = "vProd")
					protected String vProd;

					@XmlElement(name = "vNF")
					protected String vNF;

					@XmlElement(name = "nCFOP")
					protected String nCFOP;

					@XmlElement(name = "nPeso")
					protected String nPeso;

					@XmlElement(name = "PIN")
					protected String pIN;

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

					public void setNDoc(String value) {
						this.nDoc = value;
					}

					public void setDEmi(String value) {
						this.dEmi = value;
					}

					public String getVBC() {
						return vBC;
					}

					public void setVBC(String value) {
						this.vBC = value;
					}

					public String getVICMS() {
						return vICMS;
					}

					public void setVICMS(String value) {
						this.vICMS = value;
					}

					public String getVBCST() {
						return vBCST;
					}

					public void setVBCST(String value) {
						this.vBCST = value;
					}

					public String getVST() {
						return vST;
					}

					public void setVST(String value) {
						this.vST = value;
					}

					public String getVProd() {
						return vProd;
					}

					public void setVProd(String value) {
						this.vProd = value;
					}

					public String getVNF() {
						return vNF;
					}

					public void setVNF(String value) {
						this.vNF = value;
					}

					public void setNCFOP(String value) {
						this.nCFOP = value;
					}

					public void setNPeso(String value) {
						this.nPeso = value;
					}

					public void setPIN(String value) {
						this.pIN = value;
					}

				}

				// Electronic invoice reference: the chave and an optional PIN.
				@XmlAccessorType(XmlAccessType.FIELD)
				@XmlType(name = "", propOrder = {"chave", "pIN"})
				public static class InfNFe {

					@XmlElement(name = "chave")
					protected String chave;

					@XmlElement(name = "PIN")
					protected String pIN;

					public String getChave() {
						return chave;
					}

					public void setChave(String value) {
						this.chave = value;
					}

					public void setPIN(String value) {
						this.pIN = value;
					}

				}

				// Other-document reference with five text fields; setters only.
				@XmlAccessorType(XmlAccessType.FIELD)
				@XmlType(name = "", propOrder = {"tpDoc", "descOutros", "nDoc", "dEmi", "vDocFisc"})
				public static class InfOutros {

					@XmlElement(name = "tpDoc")
					protected String tpDoc;

					@XmlElement(name = "descOutros")
					protected String descOutros;

					@XmlElement(name = "nDoc")
					protected String nDoc;

					@XmlElement(name = "dEmi")
					protected String dEmi;

					@XmlElement(name = "vDocFisc")
					protected String vDocFisc;

					public void setTpDoc(String value) {
						this.tpDoc = value;
					}

					public void setDescOutros(String value) {
						this.descOutros = value;
					}

					public void setNDoc(String value) {
						this.nDoc = value;
					}

					public void setDEmi(String value) {
						this.dEmi = value;
					}

					public void setVDocFisc(String value) {
						this.vDocFisc = value;
					}

				}

			}

			// Nests three levels below DocAnt. A caller first sets a DocAnt with setDocAnt, then
			// adds an EmiDocAnt to getEmiDocAnt(), an IdDocAnt to that issuer's getIdDocAnt(), and
			// its entries to getIdDocAntPap() or getIdDocAntEle(); every list along the way is
			// created on first access.
			@XmlAccessorType(XmlAccessType.FIELD)
			@XmlType(name = "", propOrder = {"emiDocAnt"})
			public static class DocAnt {

				@XmlElement(name = "emiDocAnt")
				protected List<EmiDocAnt> emiDocAnt;

				public List<EmiDocAnt> getEmiDocAnt() {
					if (emiDocAnt == null) {
						emiDocAnt = new ArrayList<EmiDocAnt>();
					}
					return emiDocAnt;
				}

				@XmlAccessorType(XmlAccessType.FIELD)
				@XmlType(name = "", propOrder = {"cNPJ", "cPF", "iE", "uF", "xNome", "idDocAnt"})
				public static class EmiDocAnt {

					@XmlElement(name = "CNPJ")
					protected String cNPJ;

					@XmlElement(name = "CPF")
					protected String cPF;

					@XmlElement(name = "IE")
					protected String iE;

					@XmlElement(name = "UF")
					protected TUf uF;

					@XmlElement(name = "xNome")
					protected String xNome;

					@XmlElement(name = "idDocAnt")
					protected List<IdDocAnt> idDocAnt;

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

					public TUf getUF() {
						return uF;
					}

					public void setUF(TUf value) {
						this.uF = value;
					}

					public String getXNome() {
						return xNome;
					}

					public void setXNome(String value) {
						this.xNome = value;
					}

					public List<IdDocAnt> getIdDocAnt() {
						if (idDocAnt == null) {
							idDocAnt = new ArrayList<IdDocAnt>();
						}
						return idDocAnt;
					}

					// Within one IdDocAnt all paper entries are written before all electronic
					// ones.
					@XmlAccessorType(XmlAccessType.FIELD)
					@XmlType(name = "", propOrder = {"idDocAntPap", "idDocAntEle"})
					public static class IdDocAnt {

						@XmlElement(name = "idDocAntPap")
						protected List<IdDocAntPap> idDocAntPap;

						@XmlElement(name = "idDocAntEle")
						protected List<IdDocAntEle> idDocAntEle;

						public List<IdDocAntPap> getIdDocAntPap() {
							if (idDocAntPap == null) {
								idDocAntPap = new ArrayList<IdDocAntPap>();
							}
							return idDocAntPap;
						}

						public List<IdDocAntEle> getIdDocAntEle() {
							if (idDocAntEle == null) {
								idDocAntEle = new ArrayList<IdDocAntEle>();
							}
							return idDocAntEle;
						}

						// Paper previous document: type, series, subseries, number and date, all
						// as text.
						@XmlAccessorType(XmlAccessType.FIELD)
						@XmlType(name = "", propOrder = {"tpDoc", "serie", "subser", "nDoc", "dEmi"})
						public static class IdDocAntPap {

							@XmlElement(name = "tpDoc")
							protected String tpDoc;

							@XmlElement(name = "serie")
							protected String serie;

							@XmlElement(name = "subser")
							protected String subser;

							@XmlElement(name = "nDoc")
							protected String nDoc;

							@XmlElement(name = "dEmi")
							protected String dEmi;

							public void setTpDoc(String value) {
								this.tpDoc = value;
							}

							public String getSerie() {
								return serie;
							}

							public void setSerie(String value) {
								this.serie = value;
							}

							public void setSubser(String value) {
								this.subser = value;
							}

							public void setNDoc(String value) {
								this.nDoc = value;
							}

							public void setDEmi(String value) {
								this.dEmi = value;
							}

						}

						// Electronic previous document, identified only by its chCTe value.
						@XmlAccessorType(XmlAccessType.FIELD)
						@XmlType(name = "", propOrder = {"chCTe"})
						public static class IdDocAntEle {

							@XmlElement(name = "chCTe")
							protected String chCTe;

							public String getChCTe() {
								return chCTe;
							}

							public void setChCTe(String value) {
								this.chCTe = value;
							}

						}

					}

				}

			}

			/**
			 * O grupo do modal vai em any: o objeto Rodo do modal rodoviário, marshalled pelo seu elemento raiz.
			 */
			@XmlSeeAlso({Rodo.class})
			@XmlAccessorType(XmlAccessType.FIELD)
			@XmlType(name = "", propOrder = {"any"})
			public static class InfModal {

				// With lax=true, unmarshalling turns an element whose name matches a known root,
				// such as rodo through @XmlSeeAlso, into that class, and keeps any other element
				// as a DOM Element.
				@XmlAnyElement(lax = true)
				protected Object any;

				// An attribute of infModal itself, separate from the versao attribute on infCte.
				@XmlAttribute(name = "versaoModal", required = true)
				protected String versaoModal;

				// Stores the object as given; to be marshalled it must be a JAXB root element type
				// known to the context, such as Rodo, or a DOM Element.
				public void setAny(Object value) {
					this.any = value;
				}

				public String getVersaoModal() {
					return versaoModal;
				}

				public void setVersaoModal(String value) {
					this.versaoModal = value;
				}

			}

			@XmlAccessorType(XmlAccessType.FIELD)
			@XmlType(name = "", propOrder = {})
			public static class VeicNovos {

			}

			@XmlAccessorType(XmlAccessType.FIELD)
			@XmlType(name = "", propOrder = {})
			public static class Cobr {

				@XmlAccessorType(XmlAccessType.FIELD)
				@XmlType(name = "", propOrder = {})
				public static class Fat {

				}

				@XmlAccessorType(XmlAccessType.FIELD)
				@XmlType(name = "", propOrder = {})
				public static class Dup {

				}

			}

			// Holds chCte and indAlteraToma as text, written in that order.
			@XmlAccessorType(XmlAccessType.FIELD)
			@XmlType(name = "", propOrder = {"chCte", "indAlteraToma"})
			public static class InfCteSub {

				@XmlElement(name = "chCte")
				protected String chCte;

				@XmlElement(name = "indAlteraToma")
				protected String indAlteraToma;

				public void setChCte(String value) {
					this.chCte = value;
				}

				public void setIndAlteraToma(String value) {
					this.indAlteraToma = value;
				}

				// Three references written as refNFe, refNF, refCte; each non-null one is written,
				// so setting only one is up to the caller.
				@XmlAccessorType(XmlAccessType.FIELD)
				@XmlType(name = "", propOrder = {"refNFe", "refNF", "refCte"})
				public static class TomaICMS {

					@XmlElement(name = "refNFe")
					protected String refNFe;

					@XmlElement(name = "refNF")
					protected RefNF refNF;

					@XmlElement(name = "refCte")
					protected String refCte;

					public void setRefNFe(String value) {
						this.refNFe = value;
					}

					public RefNF getRefNF() {
						return refNF;
					}

					public void setRefNF(RefNF value) {
						this.refNF = value;
					}

					public void setRefCte(String value) {
						this.refCte = value;
					}

					// Structured reference with seven text fields from CNPJ to dEmi; dEmi has a
					// setter but no getter.
					@XmlAccessorType(XmlAccessType.FIELD)
					@XmlType(name = "", propOrder = {"cNPJ", "mod", "serie", "subserie", "nro", "valor", "dEmi"})
					public static class RefNF {

						@XmlElement(name = "CNPJ")
						protected String cNPJ;

						@XmlElement(name = "mod")
						protected String mod;

						@XmlElement(name = "serie")
						protected String serie;

						@XmlElement(name = "subserie")
						protected String subserie;

						@XmlElement(name = "nro")
						protected String nro;

						@XmlElement(name = "valor")
						protected String valor;

						@XmlElement(name = "dEmi")
						protected String dEmi;

						public String getCNPJ() {
							return cNPJ;
						}

						public void setCNPJ(String value) {
							this.cNPJ = value;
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

						public String getSubserie() {
							return subserie;
						}

						public void setSubserie(String value) {
							this.subserie = value;
						}

						public String getNro() {
							return nro;
						}

						public void setNro(String value) {
							this.nro = value;
						}

						public String getValor() {
							return valor;
						}

						public void setValor(String value) {
							this.valor = value;
						}

						public void setDEmi(String value) {
							this.dEmi = value;
						}

					}

				}

			}

			// Carries a single optional xObs text.
			@XmlAccessorType(XmlAccessType.FIELD)
			@XmlType(name = "", propOrder = {"xObs"})
			public static class InfGlobalizado {

				@XmlElement(name = "xObs")
				protected String xObs;

				public void setXObs(String value) {
					this.xObs = value;
				}

			}

		}

		// The element here is chCTe with a capital T, while InfCteAnu and InfCteSub write chCte;
		// each class writes exactly its annotation's name, so the two spellings must not be
		// swapped.
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = {"chCTe"})
		public static class InfCteComp {

			@XmlElement(name = "chCTe")
			protected String chCTe;

			public String getChCTe() {
				return chCTe;
			}

			public void setChCTe(String value) {
				this.chCTe = value;
			}

		}

		// Written as chCte then dEmi; setters only.
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = {"chCte", "dEmi"})
		public static class InfCteAnu {

			@XmlElement(name = "chCte")
			protected String chCte;

			@XmlElement(name = "dEmi")
			protected String dEmi;

			public void setChCte(String value) {
				this.chCte = value;
			}

			public void setDEmi(String value) {
				this.dEmi = value;
			}

		}

		// One authorized party per entry, given by CNPJ or CPF; any non-null field is written,
		// CNPJ first.
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = {"cNPJ", "cPF"})
		public static class AutXML {

			@XmlElement(name = "CNPJ")
			protected String cNPJ;

			@XmlElement(name = "CPF")
			protected String cPF;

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

	}

	/**
	 * Vai vazio; o QR Code (qrCodCTe) é acrescentado no documento na assinatura.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {})
	public static class InfCTeSupl {

	}

}
