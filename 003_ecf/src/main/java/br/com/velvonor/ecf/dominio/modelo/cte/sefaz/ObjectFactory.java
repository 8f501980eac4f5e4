/*
 * Supplies one no-argument creation method for each bindable class of the CT-e model, including
 * the static nested classes of TCTe, TImp, Rodo, TInutCTe, TCancCTe, EvCCeCTe, TEvento and
 * TRetEvento. It also supplies four global element declarations that wrap a value in a JAXBElement
 * carrying a fixed qualified name. The create methods keep no state. The only shared data are the
 * four static QName constants, and only the element methods read them. The consSitMDFe declaration
 * pulls a class of the MDF-e package into any context built from this one, under the MDF-e
 * namespace.
 */
package br.com.velvonor.ecf.dominio.modelo.cte.sefaz;

import br.com.velvonor.ecf.dominio.modelo.mdfe.sefaz.TConsSitMDFe;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * JAXB reads this registry to find the bindable classes and the root element declarations; a class
 * with no factory method or other reference may be left out of a context built from this package.
 * The response classes of infraestrutura.comunicacao.cte.shared (no namespace) have no factory method
 * here: in the context of a CT-e they would keep the CT-e namespace from being the default one, and
 * the signers look up the elements without prefix.
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Qualified names read only by the four element declarations at the end. The first three share
     * the CT-e namespace, while consSitMDFe uses the MDF-e namespace.
     */
    private static final QName _ConsReciCTe_QNAME = new QName("http://www.portalfiscal.inf.br/cte", "consReciCTe");
    /**
     * The constant name differs from its local name, which is retCTe; createRetCTe pairs it with
     * TRetCTe.
     */
    private static final QName _ConsRetCTe_QNAME = new QName("http://www.portalfiscal.inf.br/cte", "retCTe");
    private static final QName _ConsSitCTe_QNAME = new QName("http://www.portalfiscal.inf.br/cte", "consSitCTe");
    private static final QName _ConsSitMDFe_QNAME = new QName("http://www.portalfiscal.inf.br/mdfe", "consSitMDFe");

    /**
     * Kept as a public no-argument constructor so the registry can be instantiated before its
     * factory methods are invoked.
     */
    public ObjectFactory() {
    }

    /**
     * Each create method from here on returns a new instance with no field set. Nested types such
     * as TCTe.InfCte.VPrest are built without an enclosing instance, which the language allows
     * only for static nested classes.
     */
    public TCTe.InfCte.VPrest createVPrest() {
        return new TCTe.InfCte.VPrest();
    }
    
    public VPresComp createVPresComp() {
        return new VPresComp();
    }
    
    public TLocal createTLocal() {
        return new TLocal();
    }
    
    public ImpComp createImpComp() {
        return new ImpComp();
    }
    
    /**
     * The Entrega variants SemData, ComData, NoPeriodo, SemHora, ComHora and NoInter each have
     * their own method, so each one is known to a context built from this package.
     */
    public TCTe.InfCte.Compl.Entrega.SemData createSemData() {
        return new TCTe.InfCte.Compl.Entrega.SemData();
    }
    
    public Rodo.Occ createOcc() {
        return new Rodo.Occ();
    }
    
    public TCTe.InfCte.InfCTeNorm.InfCteSub.TomaICMS createTomaICMS() {
        return new TCTe.InfCte.InfCTeNorm.InfCteSub.TomaICMS();
    }
    
    public TEndereco createTEndereco() {
        return new TEndereco();
    }
    
    public TCTe.InfCte.Compl.Fluxo createFluxo() {
        return new TCTe.InfCte.Compl.Fluxo();
    }
    
    public TCTe.InfCte.VPrest.Comp createComp() {
        return new TCTe.InfCte.VPrest.Comp();
    }
    
    /**
     * IdDocAntEle and IdDocAntPap are nested in IdDocAnt but are created on their own. The
     * returned object is not attached to any IdDocAnt; the caller must add it.
     */
    public TCTe.InfCte.InfCTeNorm.DocAnt.EmiDocAnt.IdDocAnt.IdDocAntEle createIdDocAntEle() {
        return new TCTe.InfCte.InfCTeNorm.DocAnt.EmiDocAnt.IdDocAnt.IdDocAntEle();
    }
    
    public TCTe.InfCte.InfCteAnu createInfCteAnu() {
        return new TCTe.InfCte.InfCteAnu();
    }
    
    /**
     * The method name and the returned type differ: this returns TCTe.InfCte.AutXML.
     */
    public TCTe.InfCte.AutXML createInfCteAutXML() {
        return new TCTe.InfCte.AutXML();
    }
    
    public TCTe.InfCte.InfCTeNorm.InfDoc.InfNFe createInfNFe() {
        return new TCTe.InfCte.InfCTeNorm.InfDoc.InfNFe();
    }
    
    /**
     * The ICMS situation classes ICMS00, ICMS20, ICMS45, ICMS60, ICMS90, ICMSOutraUF and ICMSSN
     * are all nested in TImp, and each has its own method in this registry.
     */
    public TImp.ICMS60 createICMS60() {
        return new TImp.ICMS60();
    }
    
    public TCTe.InfCte.InfCTeNorm createInfCTeNorm() {
        return new TCTe.InfCte.InfCTeNorm();
    }
    
    public TCTe.InfCte.Receb createReceb() {
        return new TCTe.InfCte.Receb();
    }
    
    public TImp.ICMS90 createICMS90() {
        return new TImp.ICMS90();
    }
    
    public TCTe.InfCte.Dest createDest() {
        return new TCTe.InfCte.Dest();
    }
    
    public TCTe.InfCte.InfCTeNorm.InfCteSub.TomaICMS.RefNF createRefNF() {
        return new TCTe.InfCte.InfCTeNorm.InfCteSub.TomaICMS.RefNF();
    }
    
    public TCTe.InfCte.Ide.Toma3 createToma3() {
        return new TCTe.InfCte.Ide.Toma3();
    }
    
    public TImp.ICMS00 createICMS00() {
        return new TImp.ICMS00();
    }
    
    public TCTe.InfCte.Ide.Toma4 createToma4() {
        return new TCTe.InfCte.Ide.Toma4();
    }
    
    public ValePed createValePed() {
        return new ValePed();
    }
    
    public CompComp createCompComp() {
        return new CompComp();
    }
    
    public Rodo createRodo() {
        return new Rodo();
    }
    
    public TCTe.InfCte.InfCTeNorm.InfModal createInfModal() {
        return new TCTe.InfCte.InfCTeNorm.InfModal();
    }
    
    public TCTe.InfCte.Compl.Entrega.ComHora createComHora() {
        return new TCTe.InfCte.Compl.Entrega.ComHora();
    }
    
    public TImp.ICMS45 createICMS45() {
        return new TImp.ICMS45();
    }
    
    public TCTe.InfCte.Compl.Entrega.NoPeriodo createNoPeriodo() {
        return new TCTe.InfCte.Compl.Entrega.NoPeriodo();
    }
    
    public TCTe.InfCte.Imp createImp() {
        return new TCTe.InfCte.Imp();
    }
    
    public TCTe.InfCte.Imp.ICMSUFFim createICMSUFFim() {
        return new TCTe.InfCte.Imp.ICMSUFFim();
    }
    
    public TCTe.InfCte.InfCTeNorm.DocAnt.EmiDocAnt.IdDocAnt createIdDocAnt() {
        return new TCTe.InfCte.InfCTeNorm.DocAnt.EmiDocAnt.IdDocAnt();
    }
    
    public TCTe.InfCte.InfCTeNorm.DocAnt.EmiDocAnt createEmiDocAnt() {
        return new TCTe.InfCte.InfCTeNorm.DocAnt.EmiDocAnt();
    }
    
    public TCTe.InfCte createInfCte() {
        return new TCTe.InfCte();
    }
    
    /**
     * Returns the top-level TRespTec, even though the method name says InfRespTec.
     */
    public TRespTec createInfRespTec() {
        return new TRespTec();
    }
    
    public TCTe.InfCte.InfCTeNorm.InfCarga.InfQ createInfQ() {
        return new TCTe.InfCte.InfCTeNorm.InfCarga.InfQ();
    }
    
    public TImp.ICMSOutraUF createICMSOutraUF() {
        return new TImp.ICMSOutraUF();
    }
    
    public TCTe.InfCte.InfCTeNorm.InfCarga createInfCarga() {
        return new TCTe.InfCte.InfCTeNorm.InfCarga();
    }
    
    public TCTe.InfCte.InfCTeNorm.InfGlobalizado createInfGlobalizado() {
        return new TCTe.InfCte.InfCTeNorm.InfGlobalizado();
    }
    
    public TCTe.InfCte.InfCTeNorm.DocAnt createDocAnt() {
        return new TCTe.InfCte.InfCTeNorm.DocAnt();
    }
    
    public TCTe.InfCte.InfCTeNorm.VeicNovos createVeicNovos() {
        return new TCTe.InfCte.InfCTeNorm.VeicNovos();
    }
    
    public TCTe.InfCte.Exped createExped() {
        return new TCTe.InfCte.Exped();
    }
    
    public TCTe.InfCte.Compl.Entrega.SemHora createSemHora() {
        return new TCTe.InfCte.Compl.Entrega.SemHora();
    }
    
    public TCTe.InfCte.InfCTeNorm.Cobr.Dup createDup() {
        return new TCTe.InfCte.InfCTeNorm.Cobr.Dup();
    }
    
    public TCTe.InfCte.Compl.Entrega.ComData createComData() {
        return new TCTe.InfCte.Compl.Entrega.ComData();
    }
    
    public TCTe.InfCte.Compl.ObsFisco createObsFisco() {
        return new TCTe.InfCte.Compl.ObsFisco();
    }
    
    public TCTe.InfCte.InfCTeNorm.Cobr createCobr() {
        return new TCTe.InfCte.InfCTeNorm.Cobr();
    }
    
    public TEndOrg createTEndOrg() {
        return new TEndOrg();
    }
    
    /**
     * A new ContQt starts with a null seal list. Its getLacContQt creates the list on first use,
     * so no further setup is needed after this call.
     */
    public ContQt createContQt() {
        return new ContQt();
    }
    
    public TCTe.InfCte.InfCTeNorm.DocAnt.EmiDocAnt.IdDocAnt.IdDocAntPap createIdDocAntPap() {
        return new TCTe.InfCte.InfCTeNorm.DocAnt.EmiDocAnt.IdDocAnt.IdDocAntPap();
    }
    
    public TCTe.InfCte.Compl.ObsCont createObsCont() {
        return new TCTe.InfCte.Compl.ObsCont();
    }
    
    public TImp createTImp() {
        return new TImp();
    }

    public TEndernac createTEndernac() {
        return new TEndernac();
    }

    public TCTe.InfCte.Emit createEmit() {
        return new TCTe.InfCte.Emit();
    }
    
    public TCTe.InfCte.InfCTeNorm.InfDoc.InfNF createInfNF() {
        return new TCTe.InfCte.InfCTeNorm.InfDoc.InfNF();
    }
    
    public TCTe createTCTe() {
        return new TCTe();
    }
    
    /**
     * createInfCTeSupl further down returns the same type. Both hand back a new empty
     * TCTe.InfCTeSupl, so either one may be used.
     */
    public TCTe.InfCTeSupl createTCTeInfCTeSupl() {
        return new TCTe.InfCTeSupl();
    }
    
    public TImp.ICMS20 createICMS20() {
        return new TImp.ICMS20();
    }
    
    public TCTe.InfCte.InfCteComp createInfCteComp() {
        return new TCTe.InfCte.InfCteComp();
    }
    
    public TCTe.InfCte.Compl.Entrega createEntrega() {
        return new TCTe.InfCte.Compl.Entrega();
    }
    
    public TImp.ICMSSN createICMSSN() {
        return new TImp.ICMSSN();
    }
    
    public TCTe.InfCte.InfCTeNorm.InfDoc.InfOutros createInfOutros() {
        return new TCTe.InfCte.InfCTeNorm.InfDoc.InfOutros();
    }
    
    public TCTe.InfCte.Ide createIde() {
        return new TCTe.InfCte.Ide();
    }
    
    public LacContQt createLacContQt() {
        return new LacContQt();
    }
    
    public TCTe.InfCte.Compl.Entrega.NoInter createNoInter() {
        return new TCTe.InfCte.Compl.Entrega.NoInter();
    }
    
    public TCTe.InfCte.InfCTeNorm.InfCteSub createInfCteSub() {
        return new TCTe.InfCte.InfCTeNorm.InfCteSub();
    }

    public TCTe.InfCTeSupl createInfCTeSupl() {
        return new TCTe.InfCTeSupl();
    }

    public TCTe.InfCte.Rem createRem() {
        return new TCTe.InfCte.Rem();
    }

    public LacRodo createLacRodo() {
        return new LacRodo();
    }

    public TCTe.InfCte.Compl.Fluxo.Pass createPass() {
        return new TCTe.InfCte.Compl.Fluxo.Pass();
    }

    public Rodo.Occ.EmiOcc createEmiOcc() {
        return new Rodo.Occ.EmiOcc();
    }

    public TEndeEmi createTEndeEmi() {
        return new TEndeEmi();
    }

    public TEndReEnt createTEndReEnt() {
        return new TEndReEnt();
    }

    public TCTe.InfCte.Compl createCompl() {
        return new TCTe.InfCte.Compl();
    }

    public TCTe.InfCte.InfCTeNorm.Cobr.Fat createFat() {
        return new TCTe.InfCte.InfCTeNorm.Cobr.Fat();
    }

    /**
     * From here the methods cover message types outside the TCTe tree: TConsReciCTe, TInutCTe and
     * TCancCTe with their nested Inf classes, and the TProc wrapper types.
     */
    public TConsReciCTe createTConsReciCTe() {
        return new TConsReciCTe();
    }

    public TInutCTe createTInutCTe() {
        return new TInutCTe();
    }

    public TProcInutCTe createTProcInutCTe() {
        return new TProcInutCTe();
    }

    public TInutCTe.InfInut createTInutCTeInfInut() {
        return new TInutCTe.InfInut();
    }

    public TCancCTe createTCancCTe() {
        return new TCancCTe();
    }

    public TCancCTe.InfCanc createTCancCTeInfCanc() {
        return new TCancCTe.InfCanc();
    }

    public TProcCancCTe createTProcCancCTe() {
        return new TProcCancCTe();
    }

    // Carta de correcao
    public EvCCeCTe.InfCorrecao createEvCCeCTeInfCorrecao() {
        // InfCorrecao is created apart from any EvCCeCTe. The caller must place it into the event
        // object it belongs to.
        return new EvCCeCTe.InfCorrecao();
    }
    public EvCCeCTe createEvCCeCTe() {
        return new EvCCeCTe();
    }

    // Eventos
    public TEvento.InfEvento createTEventoInfEvento() {
        // The event types follow. Nested parts such as TEvento.InfEvento and TRetEvento.InfEvento
        // come back detached, just like the other nested creators.
        return new TEvento.InfEvento();
    }

    public TProcEvento createTProcEvento() {
        return new TProcEvento();
    }

    public TRetEvento createTRetEvento() {
        return new TRetEvento();
    }
    
    public TEvento createTEvento() {
        return new TEvento();
    }
    
    public TRetEvento.InfEvento createTRetEventoInfEvento() {
        return new TRetEvento.InfEvento();
    }
    
    /**
     * DetEvento sits two levels down inside TEvento. The instance returned here is linked to no
     * InfEvento until the caller sets it.
     */
    public TEvento.InfEvento.DetEvento createTEventoInfEventoDetEvento() {
        return new TEvento.InfEvento.DetEvento();
    }
    
    /**
     * Declares consReciCTe as a global element with content type TConsReciCTe. Wrapping a value
     * with this method lets it be marshalled as a document root under that name.
     */
    @XmlElementDecl(namespace = "http://www.portalfiscal.inf.br/cte", name = "consReciCTe")
    public JAXBElement<TConsReciCTe> createConsReciCTe(TConsReciCTe value) {
        // The null scope makes the declaration global, matching the XmlElementDecl default. The
        // value is wrapped as given and is not checked.
        return new JAXBElement<TConsReciCTe>(_ConsReciCTe_QNAME, TConsReciCTe.class, null, value);
    }
    
    @XmlElementDecl(namespace = "http://www.portalfiscal.inf.br/cte", name = "retCTe")
    public JAXBElement<TRetCTe> createRetCTe(TRetCTe value) {
        // Binds the local name retCTe to TRetCTe in the CT-e namespace. Unmarshalling a retCTe
        // root through this declaration yields a JAXBElement whose getValue holds the TRetCTe.
        return new JAXBElement<TRetCTe>(_ConsRetCTe_QNAME, TRetCTe.class, null, value);
    }
    
    /**
     * TConsSitCTe has no XmlRootElement, so this wrapper is how it becomes a document root named
     * consSitCTe.
     */
    @XmlElementDecl(namespace = "http://www.portalfiscal.inf.br/cte", name = "consSitCTe")
    public JAXBElement<TConsSitCTe> createConsSitCTe(TConsSitCTe value) {
        return new JAXBElement<TConsSitCTe>(_ConsSitCTe_QNAME, TConsSitCTe.class, null, value);
    }
    
    /**
     * Registers an MDF-e element in this CT-e registry. TConsSitMDFe therefore becomes reachable
     * from any context built from this package, and its root is written in the MDF-e namespace
     * rather than the CT-e one.
     */
    @XmlElementDecl(namespace = "http://www.portalfiscal.inf.br/mdfe", name = "consSitMDFe")
    public JAXBElement<TConsSitMDFe> createConsSitMDFe(TConsSitMDFe value) {
        return new JAXBElement<TConsSitMDFe>(_ConsSitMDFe_QNAME, TConsSitMDFe.class, null, value);
    }

}
