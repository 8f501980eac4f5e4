/*
 * Adds form state on top of EquipamentoService: an edit-enabled flag, a factory for Equipamento
 * tied to the logged-in empresa, and a map of every record keyed by its text.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.services.EquipamentoService;
import br.com.velvonor.ecf.dominio.modelo.equipamento.Equipamento;

import com.google.common.collect.Maps;

import java.util.Map;

public class EquipamentoViewModel extends EquipamentoService {

	/**
	 * Defaults to true in the no-argument constructor.
	 */
	private boolean enableEdition;

	public EquipamentoViewModel() {
		enableEdition = true;
	}

	public EquipamentoViewModel(boolean enableEdition) {
		this.enableEdition = enableEdition;
	}

	public Equipamento newEquipamento() {
		Equipamento equipamento = new Equipamento();
		equipamento.setEmpresa(EmpresaHelper.getEmpresaLogada());
		return equipamento;
	}

	/**
	 * Editing needs both an active equipamento and the constructor flag, so an inactive record is
	 * read-only even with the flag true.
	 */
	public boolean getEnableEdition() {
		if (getEquipamento().isAtivo() && enableEdition) {
			return true;
		}
		return false;
	}

	/**
	 * Keys are each equipamento's toString, so two records with the same text collide and the
	 * later one in findAll order wins.
	 */
	public Map<String, Equipamento> getMapEquipamento() {
		Map<String, Equipamento> codigoDescricao = Maps.newHashMap();
		for (Equipamento equipamento : findAll()) {
			codigoDescricao.put(equipamento.toString(), equipamento);
		}
		return codigoDescricao;
	}
}
