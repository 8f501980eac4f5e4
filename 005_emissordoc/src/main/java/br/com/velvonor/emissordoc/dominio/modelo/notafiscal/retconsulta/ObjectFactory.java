package br.com.velvonor.emissordoc.dominio.modelo.notafiscal.retconsulta;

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
        // JAXB needs this public no-argument constructor to create the registry.
        super();
    }

    /**
     * Create an instance of {@link NfeConsultaNF2Result }
     */
    public NfeConsultaNF2Result createNfeConsultaNF2Result() {
        // Each call returns a new, empty wrapper whose retConsSitNFe is null until it is set.
        return new NfeConsultaNF2Result();
    }

}
