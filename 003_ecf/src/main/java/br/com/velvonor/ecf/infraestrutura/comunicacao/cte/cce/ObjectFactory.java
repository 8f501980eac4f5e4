package br.com.velvonor.ecf.infraestrutura.comunicacao.cte.cce;

import br.com.velvonor.ecf.infraestrutura.comunicacao.cte.CteDadosMsg;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cte.shared.CteCabecMsg;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each Java content interface and Java element interface
 * in the br.com.velvonor.ecf.infraestrutura.comunicacao.cte.cce package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the Java representation
 * for XML content. The Java representation of XML content can consist of schema derived interfaces
 * and classes representing the binding of schema type definitions, element declarations and model
 * groups. Factory methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

    private final static QName _CteCabecMsg_QNAME = new QName(
            "http://www.portalfiscal.inf.br/cte/wsdl/CteRecepcaoEvento", "cteCabecMsg");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived
     * classes for package: br.com.velvonor.ecf.infraestrutura.comunicacao.cte.cce
     * 
     */
    public ObjectFactory() {

    }

    /**
     * Create an instance of {@link CteRecepcaoEventoResult }
     * 
     */
    public CteRecepcaoEventoResult createCteRecepcaoEventoResult() {
        return new CteRecepcaoEventoResult();
    }

    /**
     * Create an instance of {@link CteCabecMsg }
     * 
     */
    public CteCabecMsg createCteCabecMsg() {
        // The no-argument overload builds a bare header object. The overload taking a value wraps
        // it as the cteCabecMsg element of the CteRecepcaoEvento WSDL namespace.
        return new CteCabecMsg();
    }


    /**
     * Create an instance of {@link CteDadosMsg }
     * 
     */
    public CteDadosMsg createCteDadosMsg() {
        return new CteDadosMsg();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link CteCabecMsg }{@code >}
     * 
     */
    @XmlElementDecl(
            namespace = "http://www.portalfiscal.inf.br/cte/wsdl/CteRecepcaoEvento",
            name = "cteCabecMsg")
    public JAXBElement<CteCabecMsg> createCteCabecMsg(CteCabecMsg value) {
        // A null scope makes this a global element declaration. The value is wrapped as given,
        // without copying.
        return new JAXBElement<CteCabecMsg>(_CteCabecMsg_QNAME, CteCabecMsg.class, null, value);
    }

}
