package br.com.velvonor.ecf.telas.filtros;

import static org.junit.Assert.assertTrue;

import br.com.velvonor.ecf.dominio.modelo.entregador.Entregador;
import br.com.velvonor.ecf.dominio.modelo.equipamento.Equipamento;

import org.junit.Test;

/**
 * A search term with a regex metacharacter, typed in a view's search field, filters the rows.
 */
public class VelvonorFilterTest {

	@Test
	public void termoComParenteseFiltraAsLinhas() {
		Equipamento equipamento = new Equipamento();
		equipamento.setDescricao("Tel (11) 9999");
		EquipamentoFilter filtroEquipamento = new EquipamentoFilter();
		// As a regular expression "(11" is an unclosed group; the row must still be selected.
		filtroEquipamento.setSearchText("(11");
		assertTrue(filtroEquipamento.select(null, null, equipamento));

		// EntregadorFilter lowercases the pattern too
		Entregador entregador = new Entregador();
		entregador.setNome("Joao (11)");
		entregador.setCpf("123");
		EntregadorFilter filtroEntregador = new EntregadorFilter();
		// The lower-case term must still match "Joao".
		filtroEntregador.setSearchText("joao (11");
		assertTrue(filtroEntregador.select(null, null, entregador));
	}
}
