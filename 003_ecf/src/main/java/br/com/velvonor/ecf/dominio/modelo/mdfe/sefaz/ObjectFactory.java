/*
 * JAXB registry for the MDF-e layout classes. Each no-argument method returns a new empty instance
 * of one top-level or nested layout type. The last five methods wrap a given value in a
 * JAXBElement named in the MDF-e namespace with a null scope, which makes it a global element.
 * Only the method annotated with @XmlElementDecl adds an element name to the context; the other
 * wrappers only build elements for marshalling a value under that name.
 */
package br.com.velvonor.ecf.dominio.modelo.mdfe.sefaz;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * Cria os objetos do leiaute do MDF-e e os elementos raiz dos pedidos. Só consMDFeNaoEnc é declarado
 * aqui: enviMDFe e infModal têm elemento raiz na própria classe, e consSitMDFe é declarado no
 * ObjectFactory do CT-e; uma segunda declaração do mesmo elemento quebraria o contexto JAXB.
 */
@XmlRegistry
public class ObjectFactory {

	/**
	 * Road modal factories come first: Rodo, its ANTT block with CIOT, contracting party and toll
	 * voucher disp entries, then the trailer and traction vehicles with their owner and driver
	 * parts.
	 */
	public TMDFe.InfMDFe.InfModal.Rodo createRodo() {
		return new TMDFe.InfMDFe.InfModal.Rodo();
	}

	public TMDFe.InfMDFe.InfModal.Rodo.InfANTT createRodoInfANTT() {
		return new TMDFe.InfMDFe.InfModal.Rodo.InfANTT();
	}

	public TMDFe.InfMDFe.InfModal.Rodo.InfANTT.InfCIOT createRodoInfANTTInfCIOT() {
		return new TMDFe.InfMDFe.InfModal.Rodo.InfANTT.InfCIOT();
	}

	public TMDFe.InfMDFe.InfModal.Rodo.InfANTT.InfContratante createRodoInfANTTInfContratante() {
		return new TMDFe.InfMDFe.InfModal.Rodo.InfANTT.InfContratante();
	}

	public TMDFe.InfMDFe.InfModal.Rodo.InfANTT.ValePed.Disp createRodoValePedDisp() {
		return new TMDFe.InfMDFe.InfModal.Rodo.InfANTT.ValePed.Disp();
	}

	public TMDFe.InfMDFe.InfModal.Rodo.VeicReboque createRodoVeicReboque() {
		return new TMDFe.InfMDFe.InfModal.Rodo.VeicReboque();
	}

	public TMDFe.InfMDFe.InfModal.Rodo.VeicReboque.Prop createRodoVeicReboqueProp() {
		return new TMDFe.InfMDFe.InfModal.Rodo.VeicReboque.Prop();
	}

	public TMDFe.InfMDFe.InfModal.Rodo.VeicTracao createRodoVeicTracao() {
		return new TMDFe.InfMDFe.InfModal.Rodo.VeicTracao();
	}

	public TMDFe.InfMDFe.InfModal.Rodo.VeicTracao.Condutor createRodoVeicTracaoCondutor() {
		return new TMDFe.InfMDFe.InfModal.Rodo.VeicTracao.Condutor();
	}

	public TMDFe.InfMDFe.InfModal.Rodo.VeicTracao.Prop createRodoVeicTracaoProp() {
		return new TMDFe.InfMDFe.InfModal.Rodo.VeicTracao.Prop();
	}

	/**
	 * Top-level layout types follow, then the parts nested in TMDFe.InfMDFe; every call returns a
	 * separate new object, never a shared one.
	 */
	public TEndeEmi createTEndeEmi() {
		return new TEndeEmi();
	}

	public TEnviMDFe createTEnviMDFe() {
		return new TEnviMDFe();
	}

	public TMDFe createTMDFe() {
		return new TMDFe();
	}

	public TRespTec createTRespTec() {
		return new TRespTec();
	}

	public TUnidCarga createTUnidCarga() {
		return new TUnidCarga();
	}

	public TUnidCarga.LacUnidCarga createTUnidCargaLacUnidCarga() {
		return new TUnidCarga.LacUnidCarga();
	}

	public TUnidadeTransp createTUnidadeTransp() {
		return new TUnidadeTransp();
	}

	public TUnidadeTransp.LacUnidTransp createTUnidadeTranspLacUnidTransp() {
		return new TUnidadeTransp.LacUnidTransp();
	}

	/**
	 * Blocks nested in InfMDFe, from the emitter and identification down to loading
	 * municipalities, documents per unloading municipality, cargo, insurance and totals.
	 */
	public TMDFe.InfMDFe createTMDFeInfMDFe() {
		return new TMDFe.InfMDFe();
	}

	public TMDFe.InfMDFe.Emit createTMDFeInfMDFeEmit() {
		return new TMDFe.InfMDFe.Emit();
	}

	public TMDFe.InfMDFe.Ide createTMDFeInfMDFeIde() {
		return new TMDFe.InfMDFe.Ide();
	}

	public TMDFe.InfMDFe.Ide.InfMunCarrega createTMDFeInfMDFeIdeInfMunCarrega() {
		return new TMDFe.InfMDFe.Ide.InfMunCarrega();
	}

	public TMDFe.InfMDFe.Ide.InfPercurso createTMDFeInfMDFeIdeInfPercurso() {
		return new TMDFe.InfMDFe.Ide.InfPercurso();
	}

	public TMDFe.InfMDFe.InfAdic createTMDFeInfMDFeInfAdic() {
		return new TMDFe.InfMDFe.InfAdic();
	}

	public TMDFe.InfMDFe.InfDoc createTMDFeInfMDFeInfDoc() {
		return new TMDFe.InfMDFe.InfDoc();
	}

	public TMDFe.InfMDFe.InfDoc.InfMunDescarga createTMDFeInfMDFeInfDocInfMunDescarga() {
		return new TMDFe.InfMDFe.InfDoc.InfMunDescarga();
	}

	/**
	 * The three InfMunDescarga children cover CT-e, NF-e and MDF-e references; each is created on
	 * its own and is not attached to any parent.
	 */
	public TMDFe.InfMDFe.InfDoc.InfMunDescarga.InfCTe createTMDFeInfMDFeInfDocInfMunDescargaInfCTe() {
		return new TMDFe.InfMDFe.InfDoc.InfMunDescarga.InfCTe();
	}

	public TMDFe.InfMDFe.InfDoc.InfMunDescarga.InfMDFeTransp createTMDFeInfMDFeInfDocInfMunDescargaInfMDFeTransp() {
		return new TMDFe.InfMDFe.InfDoc.InfMunDescarga.InfMDFeTransp();
	}

	public TMDFe.InfMDFe.InfDoc.InfMunDescarga.InfNFe createTMDFeInfMDFeInfDocInfMunDescargaInfNFe() {
		return new TMDFe.InfMDFe.InfDoc.InfMunDescarga.InfNFe();
	}

	public TMDFe.InfMDFe.InfModal createTMDFeInfMDFeInfModal() {
		return new TMDFe.InfMDFe.InfModal();
	}

	public TMDFe.InfMDFe.ProdPred createTMDFeInfMDFeProdPred() {
		return new TMDFe.InfMDFe.ProdPred();
	}

	public TMDFe.InfMDFe.ProdPred.InfLotacao createTMDFeInfMDFeProdPredInfLotacao() {
		return new TMDFe.InfMDFe.ProdPred.InfLotacao();
	}

	public TMDFe.InfMDFe.ProdPred.InfLotacao.InfLocalCarrega createTMDFeInfMDFeProdPredInfLotacaoInfLocalCarrega() {
		return new TMDFe.InfMDFe.ProdPred.InfLotacao.InfLocalCarrega();
	}

	public TMDFe.InfMDFe.ProdPred.InfLotacao.InfLocalDescarrega createTMDFeInfMDFeProdPredInfLotacaoInfLocalDescarrega() {
		return new TMDFe.InfMDFe.ProdPred.InfLotacao.InfLocalDescarrega();
	}

	public TMDFe.InfMDFe.Seg createTMDFeInfMDFeSeg() {
		return new TMDFe.InfMDFe.Seg();
	}

	public TMDFe.InfMDFe.Seg.InfResp createTMDFeInfMDFeSegInfResp() {
		return new TMDFe.InfMDFe.Seg.InfResp();
	}

	public TMDFe.InfMDFe.Seg.InfSeg createTMDFeInfMDFeSegInfSeg() {
		return new TMDFe.InfMDFe.Seg.InfSeg();
	}

	public TMDFe.InfMDFe.Tot createTMDFeInfMDFeTot() {
		return new TMDFe.InfMDFe.Tot();
	}

	/**
	 * InfMDFeSupl sits beside InfMDFe inside TMDFe rather than within it, as the nesting of the
	 * type name shows.
	 */
	public TMDFe.InfMDFeSupl createTMDFeInfMDFeSupl() {
		return new TMDFe.InfMDFeSupl();
	}

	public JAXBElement<TEnviMDFe> createEnviMDFe(TEnviMDFe value) {
		return new JAXBElement<TEnviMDFe>(new QName("http://www.portalfiscal.inf.br/mdfe", "enviMDFe"), TEnviMDFe.class, null, value);
	}

	/**
	 * Gives the same element as createTConsSitMDFe: both name the value consSitMDFe in the MDF-e
	 * namespace.
	 */
	public JAXBElement<TConsSitMDFe> createConsSitMDFe(TConsSitMDFe value) {
		return new JAXBElement<TConsSitMDFe>(new QName("http://www.portalfiscal.inf.br/mdfe", "consSitMDFe"), TConsSitMDFe.class, null, value);
	}

	/**
	 * Builds exactly the same element as the method above, so either can be used.
	 */
	public JAXBElement<TConsSitMDFe> createTConsSitMDFe(TConsSitMDFe value) {
		return new JAXBElement<TConsSitMDFe>(new QName("http://www.portalfiscal.inf.br/mdfe", "consSitMDFe"), TConsSitMDFe.class, null, value);
	}

	/**
	 * Declares consMDFeNaoEnc as a global element, so the context can unmarshal a document with
	 * that root into TConsMDFeNaoEnc and marshal one back.
	 */
	@XmlElementDecl(namespace = "http://www.portalfiscal.inf.br/mdfe", name = "consMDFeNaoEnc")
	public JAXBElement<TConsMDFeNaoEnc> createConsMDFeNaoEnc(TConsMDFeNaoEnc value) {
		return new JAXBElement<TConsMDFeNaoEnc>(new QName("http://www.portalfiscal.inf.br/mdfe", "consMDFeNaoEnc"), TConsMDFeNaoEnc.class, null, value);
	}

	/**
	 * Wraps any InfModal as infModal whatever modal it carries; nothing here checks that the
	 * content is road data.
	 */
	public JAXBElement<TMDFe.InfMDFe.InfModal> createModalRodoviario(TMDFe.InfMDFe.InfModal value) {
		return new JAXBElement<TMDFe.InfMDFe.InfModal>(new QName("http://www.portalfiscal.inf.br/mdfe", "infModal"), TMDFe.InfMDFe.InfModal.class, null, value);
	}
}
