/*
 * Builds the issuer ClienteFornecedor from table 2 of the Sessao2 block and sets it on the note.
 * Like DestinatarioVisitor, it reads fields by position, but here the corporate name comes first
 * and the field order differs.
 */
package br.com.velvonor.ecf.infraestrutura.importacao.web.visitor.impl;

import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.localizacao.Estado;
import br.com.velvonor.ecf.dominio.modelo.localizacao.Municipio;
import br.com.velvonor.ecf.dominio.modelo.localizacao.Pais;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;
import br.com.velvonor.ecf.infraestrutura.importacao.web.visitor.ConsultaPublicaVisitor;

import java.text.ParseException;

import org.htmlcleaner.TagNode;
import org.htmlcleaner.XPatherException;

public class EmitenteVisitor extends ConsultaPublicaVisitor {

	@Override
	public NotaFiscal visit(final TagNode document, final NotaFiscal nf) throws XPatherException, ParseException {
		
		StringBuffer[] nodes = getNodeTextFromXPath(document, "//span[@id='Sessao2']/table[2]/tbody/tr/td[@class='conteudo']/text()");
		
		final ClienteFornecedor emitente = new ClienteFornecedor();
		emitente.setRazaoSocial(nodes[0].toString());
		emitente.setNomeFantasia(nodes[1].toString());
		// 'Rua A, 12' gives endereco 'Rua A' and numero '12'; with no comma, strAux[1] throws
		// ArrayIndexOutOfBoundsException.
		String []strAux = nodes[2].toString().split(",");
		emitente.setEndereco(strAux[0].trim());
		emitente.setNumero(strAux[1].trim());
		emitente.setBairro(nodes[3].toString());
		emitente.setCpfCnpj(this.numbers(nodes[4].toString()));
		emitente.setCep(this.numbers(nodes[5].toString()));
		
		final Municipio m = new Municipio();
		// Line breaks are dropped and only the first hyphen splits. The city id is only trimmed,
		// not passed through numbers(), so Long.parseLong accepts '1234567 ' but throws
		// NumberFormatException on '1234567A'.
		strAux = nodes[6].toString().replaceAll("\\r\\n|\\r|\\n", "").split("-", 2);
		m.setId(Long.parseLong(strAux[0].trim()));
		m.setNome(strAux[1].trim());
		// State and country come from nodes[8] and nodes[9], while the phone sits between them at
		// nodes[7] and the state registration follows at nodes[10].
		m.setEstado(new Estado(null, null, nodes[8].toString(), new Pais()));
		m.getEstado().getPais().setId(Long.parseLong(this.numbers(nodes[9].toString())));
		emitente.setMunicipio(m);
		emitente.setTelefone(this.numbers(nodes[7].toString()));
		emitente.setInscricaoEstadual(this.numbers(nodes[10].toString()));
		
		nf.setEmitente(emitente);
		
		return nf;
	}

}
