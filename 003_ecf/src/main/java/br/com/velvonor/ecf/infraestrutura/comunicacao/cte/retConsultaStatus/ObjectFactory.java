/*
 * JAXB registry for the status-service package: it builds empty header and status-result objects,
 * and wraps a header in a JAXBElement named cteCabecMsg so it can be marshalled as that declared
 * element.
 */
package br.com.velvonor.ecf.infraestrutura.comunicacao.cte.retConsultaStatus;

import br.com.velvonor.ecf.infraestrutura.comunicacao.cte.shared.CteCabecMsg;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {
	
    /**
     * The header element is declared in the CteStatusServico namespace, which matches this
     * package's schema namespace.
     */
    private final static QName _CteCabecMsg_QNAME = new QName("http://www.portalfiscal.inf.br/cte/wsdl/CteStatusServico", "cteCabecMsg");

    public ObjectFactory() {
    }

    public CteCabecMsg createCteCabecMsg() {
        return new CteCabecMsg();
    }

	public CteStatusServicoCTResult createCteStatusServicoCTResult() {
		return new CteStatusServicoCTResult();
	}

    /**
     * The namespace and name here must stay equal to the QName constant, or the wrapper will not
     * match this declaration.
     */
    @XmlElementDecl(namespace = "http://www.portalfiscal.inf.br/cte/wsdl/CteStatusServico", name = "cteCabecMsg")
    public JAXBElement<CteCabecMsg> createCteCabecMsg(CteCabecMsg value) {
        // Passing null as scope registers the element as global, not local to an enclosing type.
        return new JAXBElement<CteCabecMsg>(_CteCabecMsg_QNAME, CteCabecMsg.class, null, value);
    }
	
}
