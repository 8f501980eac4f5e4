package br.com.velvonor.emissordoc.dominio.modelo.notafiscal.retconsultastatus;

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
        // A public no-argument constructor is required for JAXB to instantiate the registry.
        super();
    }

    /**
     * Create an instance of {@link NfeStatusServicoNF2Result }
     */
    public NfeStatusServicoNF2Result createNfeStatusServicoNF2Result() {
        // Returns a new instance with retConsStatServ unset, that is null.
        return new NfeStatusServicoNF2Result();
    }

}
