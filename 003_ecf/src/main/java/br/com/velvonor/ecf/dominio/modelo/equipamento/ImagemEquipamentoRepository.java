/*
 * Repository contract for ImagemEquipamento, bound by Guice to ImagemEquipamentoRepositoryImpl,
 * adding a listing of the images of one Equipamento.
 */
package br.com.velvonor.ecf.dominio.modelo.equipamento;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.ImagemEquipamentoRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.util.List;

@ImplementedBy(ImagemEquipamentoRepositoryImpl.class)
public interface ImagemEquipamentoRepository extends BasicRepository<ImagemEquipamento> {

	public List<ImagemEquipamento> findAll(Equipamento equipamento);
}
