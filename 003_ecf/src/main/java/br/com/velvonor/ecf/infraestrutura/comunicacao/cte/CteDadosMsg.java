package br.com.velvonor.ecf.infraestrutura.comunicacao.cte;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Elemento cteDadosMsg do corpo SOAP dos serviços do CT-e. O conteúdo é montado como texto por
 * XMLHelper; os ObjectFactory dos serviços só registram o elemento.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "cteDadosMsg")
public class CteDadosMsg {

}
