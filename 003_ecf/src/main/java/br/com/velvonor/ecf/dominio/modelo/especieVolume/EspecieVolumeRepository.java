/*
 * Repository contract for EspecieVolume, bound by Guice to EspecieVolumeRepositoryImpl, with a
 * description check and a listing of deactivated records.
 */
package br.com.velvonor.ecf.dominio.modelo.especieVolume;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.EspecieVolumeRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.util.List;

@ImplementedBy(EspecieVolumeRepositoryImpl.class)
public interface EspecieVolumeRepository extends BasicRepository<EspecieVolume> {

	/**
	 * Returns a boolean rather than an entity.
	 */
	public boolean findByDesc(String desc);

	public List<EspecieVolume> findAllDesativados();
}
