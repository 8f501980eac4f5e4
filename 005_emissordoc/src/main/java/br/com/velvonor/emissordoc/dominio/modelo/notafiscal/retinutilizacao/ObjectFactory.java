package br.com.velvonor.emissordoc.dominio.modelo.notafiscal.retinutilizacao;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each
 * Java content interface and Java element interface
 * generated in this package.
 * <p>An ObjectFactory allows you to programatically
 * construct new instances of the Java representation
 * for XML content. The Java representation of XML
 * content can consist of schema derived interfaces
 * and classes representing the binding of schema
 * type definitions, element declarations and model
 * groups.  Factory methods for each of these are
 * provided in this class.
 */
@XmlRegistry
public class ObjectFactory {


    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for this package
     */
    public ObjectFactory() {
        // JAXB instantiates the registry through this public no-argument constructor.
        super();
    }

    /**
     * Create an instance of {@link NfeInutilizacaoNF2Result }
     */
    public NfeInutilizacaoNF2Result createNfeInutilizacaoNF2Result() {
        // The new wrapper starts with retInutNFe null.
        return new NfeInutilizacaoNF2Result();
    }

}
