select cf.id, v.data as ultima_venda, v.valor, coalesce(cf.nomefantasia, cf.razaosocial) as nome, (current_date - cast(v.data as date)) || ' dias' as tempo_inerte
from (
 select distinct on (x.cliente_id) x.cliente_id, x.data, x.valor
 from (
  select av.clientefornecedor_id as cliente_id, av.datavenda as data, av.valor from ecf.auxiliarvenda av
  where not coalesce(av.cancelada, false) and av.empresa_id = ?empresa
  union all
  select n.destinatario_id, n.dataemissao, n.valortotalnota from notafiscal.notafiscal n
  where n.codigoretorno in ('100', '150') and n.finalidade <> '4' and n.empresa_id = ?empresa
  union all
  select n.destinatario_id, n.dataemissao, n.valortotalnota from notafiscal.notafiscalconsumidor n
  where n.codigoretorno in ('100', '150') and n.empresa_id = ?empresa
  union all
  select c.destinatario_id, c.dataemissao, c.valortotalcupom from ecf.cupomfiscal c
  where c.codigoretornosat = '06000' and c.empresa_id = ?empresa
 ) x
 where x.cliente_id is not null
 order by x.cliente_id, x.data desc
) v
join clientefornecedor cf on cf.id = v.cliente_id
where v.data < ?dataFinal
order by v.data
