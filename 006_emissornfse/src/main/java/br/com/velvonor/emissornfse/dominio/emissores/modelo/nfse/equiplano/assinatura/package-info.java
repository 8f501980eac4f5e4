/**
 * Sets the default XML namespace JAXB uses when binding this package's classes.
 */
@XmlSchema(namespace = "http://www.equiplano.com.br/esnfs/tipos")
package br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.equiplano.assinatura;

import javax.xml.bind.annotation.XmlSchema;
