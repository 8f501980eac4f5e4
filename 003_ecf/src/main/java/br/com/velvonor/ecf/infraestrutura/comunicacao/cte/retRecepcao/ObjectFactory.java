/*
 * JAXB registry for the receipt-query package: it creates empty result, header and data-message
 * objects, and wraps a header as the cteCabecMsg element in this service's namespace.
 */
package br.com.velvonor.ecf.infraestrutura.comunicacao.cte.retRecepcao;

import br.com.velvonor.ecf.infraestrutura.comunicacao.cte.CteDadosMsg;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cte.shared.CteCabecMsg;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {
	
    private final static QName _CteCabecMsg_QNAME = new QName("http://www.portalfiscal.inf.br/cte/wsdl/CteRetRecepcao", "cteCabecMsg");

	public ObjectFactory() {
	}

	public CteRetRecepcaoResult createCteRetRecepcaoResult() {
		return new CteRetRecepcaoResult();
	}

	public CteCabecMsg createCteCabecMsg() {
        return new CteCabecMsg();
	}

	public CteDadosMsg createCteDadosMsg() {
        return new CteDadosMsg();
	}

    @XmlElementDecl(namespace = "http://www.portalfiscal.inf.br/cte/wsdl/CteRetRecepcao", name = "cteCabecMsg")
    public JAXBElement<CteCabecMsg> createCteCabecMsg(CteCabecMsg value) {
        // A null scope makes the wrapper global, so the header marshals as a top-level cteCabecMsg
        // element.
        return new JAXBElement<CteCabecMsg>(_CteCabecMsg_QNAME, CteCabecMsg.class, null, value);
    }

}
