/*
 * JAXB registry for the cancellation package: it creates empty header, result and data-message
 * objects, and wraps a header in a JAXBElement named cteCabecMsg so it marshals as that declared
 * element.
 */
package br.com.velvonor.ecf.infraestrutura.comunicacao.cte.retCancelamento;

import br.com.velvonor.ecf.infraestrutura.comunicacao.cte.CteDadosMsg;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cte.shared.CteCabecMsg;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {
	
    private final static QName _CteCabecMsg_QNAME = new QName("http://www.portalfiscal.inf.br/cte/wsdl/CteCancelamento", "cteCabecMsg");

    public ObjectFactory() {
    }

    public CteCabecMsg createCteCabecMsg() {
        return new CteCabecMsg();
    }

	public CteCancelamentoCTResult createCteCancelamentoCTResult() {
        return new CteCancelamentoCTResult();
	}

	public CteDadosMsg createCteDadosMsg() {
        return new CteDadosMsg();
	}

    @XmlElementDecl(namespace = "http://www.portalfiscal.inf.br/cte/wsdl/CteCancelamento", name = "cteCabecMsg")
    public JAXBElement<CteCabecMsg> createCteCabecMsg(CteCabecMsg value) {
        // A null scope makes JAXBElement use global scope, so the header marshals as a top-level
        // element.
        return new JAXBElement<CteCabecMsg>(_CteCabecMsg_QNAME, CteCabecMsg.class, null, value);
    }
	
}
