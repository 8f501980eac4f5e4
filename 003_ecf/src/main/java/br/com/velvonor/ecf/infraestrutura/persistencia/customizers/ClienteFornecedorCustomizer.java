package br.com.velvonor.ecf.infraestrutura.persistencia.customizers;

import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.equipamento.Equipamento;

import java.util.Set;

import org.eclipse.persistence.config.DescriptorCustomizer;
import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.eclipse.persistence.descriptors.DescriptorEventAdapter;
import org.eclipse.persistence.internal.sessions.UnitOfWorkImpl;
import org.eclipse.persistence.mappings.CollectionMapping;
import org.eclipse.persistence.mappings.DatabaseMapping;

/**
 * Only collection mappings get the database-cascade flag. Single-valued references still follow
 * their own cascade settings on remove().
 */
public class ClienteFornecedorCustomizer implements DescriptorCustomizer {

	@Override
	public void customize(ClassDescriptor descriptor) throws Exception {
		// Makes remove() on a ClienteFornecedor a soft delete: the row keeps its id and only ativo turns false.
		descriptor.getQueryManager().setDeleteSQLString("update ClienteFornecedor set ativo = false where id = #ID");
		// The rows of its lists (contatos, dependentes, endereços, equipamentos …) and the links of its join tables stay
		// with it for Reativar: remove() no longer deletes them (orphan removal of a row taken out of a list still does).
		for (DatabaseMapping mapping : descriptor.getMappings()) {
			// The loop covers every collection mapping, so a list added to ClienteFornecedor later
			// is kept on remove() too.
			if (mapping.isCollectionMapping()) {
				((CollectionMapping) mapping).setIsCascadeOnDeleteSetOnDatabase(true);
			}
		}
		// The flag keeps neither the rows behind the join tables (campos adicionais, históricos) nor the imagens of its
		// equipamentos: remove() leaves them too.
		descriptor.getEventManager().addListener(new DescriptorEventAdapter() {

			@Override
			public void preRemove(DescriptorEvent event) {
				ClienteFornecedor cliente = (ClienteFornecedor) event.getObject();
				// EclipseLink treats objects in this set as deleted by the database and writes no
				// DELETE for them. The cast assumes the event session is the unit of work.
				Set<Object> mantidos = ((UnitOfWorkImpl) event.getSession()).getCascadeDeleteObjects();
				mantidos.addAll(cliente.getCamposAdicionais());
				mantidos.addAll(cliente.getHistoricos());
				for (Equipamento equipamento : cliente.getEquipamentos()) {
					mantidos.addAll(equipamento.getImagemEquipamento());
				}
			}
		});
	}

}
