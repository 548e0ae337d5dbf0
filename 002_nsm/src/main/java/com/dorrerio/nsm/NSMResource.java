/*
 * Exposes the NSM REST API under the "nsm" path, mapping each HTTP route to a single call on a
 * service object and wrapping the result in a JSON envelope. Each handler builds a fresh service
 * instance, so the resource has no fields and shares no state between requests. Query parameters
 * or a JSON-bound request object go in, and the service result, or null for actions, comes back.
 * NSMUtils.toJsonResponse packs that result with a numeric code and a message. Wrapped successes
 * carry code 0 and an empty message, while handlers with a try block turn any exception into HTTP
 * 500 with code 500.
 */
package com.dorrerio.nsm;

import com.dorrerio.nsm.dto.AddChannelReq;
import com.dorrerio.nsm.dto.AddLocationReq;
import com.dorrerio.nsm.dto.AddTeamReq;
import com.dorrerio.nsm.dto.CommandReq;
import com.dorrerio.nsm.dto.DeleteChannelReq;
import com.dorrerio.nsm.dto.DeleteLocationReq;
import com.dorrerio.nsm.dto.EditServerReq;
import com.dorrerio.nsm.dto.HomeControllerInfo;
import com.dorrerio.nsm.dto.HomeSummaryResponse;
import com.dorrerio.nsm.dto.NewServer;
import com.dorrerio.nsm.dto.ServerDetail;
import com.dorrerio.nsm.dto.TestDetail;
import com.dorrerio.nsm.services.AllocationService;
import com.dorrerio.nsm.services.ChannelService;
import com.dorrerio.nsm.services.CommonService;
import com.dorrerio.nsm.services.HomeService;
import com.dorrerio.nsm.services.LocationService;
import com.dorrerio.nsm.services.LogService;
import com.dorrerio.nsm.services.MetadataService;
import com.dorrerio.nsm.services.OpenDLPService;
import com.dorrerio.nsm.services.ProjectService;
import com.dorrerio.nsm.services.ServersService;
import com.dorrerio.nsm.services.TeamService;
import com.dorrerio.nsm.services.VendorService;
import com.dorrerio.nsm.utils.NSMUtils;

import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("nsm")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public class NSMResource
{
	/**
	 * The home read endpoints have no try block. An exception from HomeService therefore reaches
	 * the JAX-RS runtime instead of the JSON envelope, and the client gets whatever error the
	 * container maps it to.
	 */
	@GET
  @Path("home/summary")
  public Response getHomeSummary()
  {
  	HomeSummaryResponse out = new HomeService().getHomeSummary();
  	return Response.ok(NSMUtils.toJsonResponse(out, 0, ""), MediaType.APPLICATION_JSON).build();
  }
	
	@GET
  @Path("home/controller")
  public Response getHomeControllers()
	{
		List<HomeControllerInfo> out = new HomeService().getHomeControllers();
		return Response.ok(NSMUtils.toJsonResponse(out, 0, ""), MediaType.APPLICATION_JSON).build();
	}

	/**
	 * Unlike its neighbours, this returns the service's String as the body unchanged, so the
	 * client receives it without the code and message envelope that toJsonResponse adds.
	 */
	@GET
  @Path("home/servers")
  public String getHomeServers()
	{
	  return new HomeService().getHomeServers();
	}

	@GET
  @Path("home/maps")
  public Response getHomeMaps()
	{
		Object out = new HomeService().getHomeMaps();
		return Response.ok(NSMUtils.toJsonResponse(out, 0, ""), MediaType.APPLICATION_JSON).build();
	}

	/**
	 * The result is held as Object because the resource never inspects it; its shape is whatever
	 * ServersService returns, and only toJsonResponse serialises it.
	 */
	@GET
  @Path("servers/master/blades")
  public Response getMasterBlades()
	{
		Object out = new ServersService().getMasterBlades();
		return Response.ok(NSMUtils.toJsonResponse(out, 0, ""), MediaType.APPLICATION_JSON).build();
	}

	@GET
  @Path("servers/master/servers")
  public Response getMasterServers()
	{
		Object out = new ServersService().getMasterServers();
		return Response.ok(NSMUtils.toJsonResponse(out, 0, ""), MediaType.APPLICATION_JSON).build();
	}
	
	@GET
  @Path("projects/teams")
  public Response getProjectTeam()
	{
		Object out = new ProjectService().getTeams();
		return Response.ok(NSMUtils.toJsonResponse(out, 0, ""), MediaType.APPLICATION_JSON).build();
	}

	@GET
  @Path("vendors")
  public Response getVendorsList()
	{
		Object out = new VendorService().getVendors();
		return Response.ok(NSMUtils.toJsonResponse(out, 0, ""), MediaType.APPLICATION_JSON).build();
	}

	@GET
  @Path("logs")
  public Response getLogs(@DefaultValue("") @QueryParam("action") String action)
	{
		Object out = new LogService().getLogs(action);
		return Response.ok(NSMUtils.toJsonResponse(out, 0, ""), MediaType.APPLICATION_JSON).build();
	}
	
	@GET
  @Path("manage/servers/blades")
  public Response getBlades()
	{
		Object out = new ServersService().getBlades();
		return Response.ok(NSMUtils.toJsonResponse(out, 0, ""), MediaType.APPLICATION_JSON).build();
	}
	
	/**
	 * The runtime binds the JSON body to NewServer before this runs. On success the data is null
	 * and the envelope carries only code 0. On any exception the exception's message becomes the
	 * envelope message, sent with HTTP 500 and code 500.
	 */
	@POST
	@Path("manage/servers/add")
	@Consumes(MediaType.APPLICATION_JSON)
	public Response addServer(NewServer req)
	{
		try
		{
			new ServersService().addServer(req);
			return Response.ok(NSMUtils.toJsonResponse(null, 0, ""), MediaType.APPLICATION_JSON).build();
		}
		catch (Exception ex)
		{
			return Response.status(500).entity(NSMUtils.toJsonResponse(null, 500, ex.getMessage())).build();
		}
	}
	
	@POST
	@Path("manage/servers/edit")
	@Consumes(MediaType.APPLICATION_JSON)
	public Response editServer(EditServerReq req)
	{
		try
		{
			new ServersService().editServer(req);
			return Response.ok(NSMUtils.toJsonResponse(null, 0, ""), MediaType.APPLICATION_JSON).build();
		}
		catch (Exception ex)
		{
			return Response.status(500).entity(NSMUtils.toJsonResponse(null, 500, ex.getMessage())).build();
		}
	}
	
	/**
	 * Deletion is driven by a GET with the name query parameter. When the parameter is missing,
	 * JAX-RS supplies null and that null is passed to deleteServer as it is, because the resource
	 * does no check of its own.
	 */
	@GET
	@Path("manage/servers/delete")
	public Response deleteServer(@QueryParam("name") String name)
	{
		try
		{
			new ServersService().deleteServer(name);
			return Response.ok(NSMUtils.toJsonResponse(null, 0, ""), MediaType.APPLICATION_JSON).build();
		}
		catch (Exception ex)
		{
			return Response.status(500).entity(NSMUtils.toJsonResponse(null, 500, ex.getMessage())).build();
		}
	}
	
	/**
	 * This follows the same pattern as the server routes: the vendor name comes from the query
	 * string, and any exception from VendorService becomes a 500 envelope carrying
	 * ex.getMessage().
	 */
	@GET
	@Path("manage/vendors/add")
	public Response addVendor(@QueryParam("name") String name)
	{
		try
		{
			new VendorService().addVendor(name);
			return Response.ok(NSMUtils.toJsonResponse(null, 0, ""), MediaType.APPLICATION_JSON).build();
		}
		catch (Exception ex)
		{
			return Response.status(500).entity(NSMUtils.toJsonResponse(null, 500, ex.getMessage())).build();
		}
	}
	
	@GET
	@Path("manage/vendors/delete")
	public Response deleteVendor(@QueryParam("name") String name)
	{
		try
		{
			new VendorService().deleteVendor(name);
			return Response.ok(NSMUtils.toJsonResponse(null, 0, ""), MediaType.APPLICATION_JSON).build();
		}
		catch (Exception ex)
		{
			return Response.status(500).entity(NSMUtils.toJsonResponse(null, 500, ex.getMessage())).build();
		}
	}
	
	/**
	 * Location add and delete take JSON bodies through POST, while team delete further down takes
	 * a query parameter through GET. Clients must match each route's HTTP method and input form.
	 */
	@POST
	@Consumes(MediaType.APPLICATION_JSON)
	@Path("manage/location/add")
	public Response addLocation(AddLocationReq req)
	{
		try
		{
			new LocationService().addLocation(req);
			return Response.ok(NSMUtils.toJsonResponse(null, 0, ""), MediaType.APPLICATION_JSON).build();
		}
		catch (Exception ex)
		{
			return Response.status(500).entity(NSMUtils.toJsonResponse(null, 500, ex.getMessage())).build();
		}
	}
	
	@POST
	@Consumes(MediaType.APPLICATION_JSON)
	@Path("manage/location/delete")
	public Response deleteLocation(DeleteLocationReq req)
	{
		try
		{
			new LocationService().deleteLocation(req);
			return Response.ok(NSMUtils.toJsonResponse(null, 0, ""), MediaType.APPLICATION_JSON).build();
		}
		catch (Exception ex)
		{
			return Response.status(500).entity(NSMUtils.toJsonResponse(null, 500, ex.getMessage())).build();
		}
	}
	
	/**
	 * Returns the same data as the metadata/location route, since both call
	 * LocationService.getLocations. A change to that service method changes both outputs together.
	 */
	@GET
  @Path("manage/location/list")
  public Response getLocations()
	{
		Object out = new LocationService().getLocations();
		return Response.ok(NSMUtils.toJsonResponse(out, 0, ""), MediaType.APPLICATION_JSON).build();
	}
	
	@POST
	@Consumes(MediaType.APPLICATION_JSON)
	@Path("manage/team/add")
	public Response addTeam(AddTeamReq req)
	{
		try
		{
			new TeamService().addTeam(req);
			return Response.ok(NSMUtils.toJsonResponse(null, 0, ""), MediaType.APPLICATION_JSON).build();
		}
		catch (Exception ex)
		{
			return Response.status(500).entity(NSMUtils.toJsonResponse(null, 500, ex.getMessage())).build();
		}
	}
	
	/**
	 * The team to remove is identified only by the name query parameter. Any failure in
	 * TeamService, including one caused by a missing name, comes back as a 500 envelope with the
	 * exception message.
	 */
	@GET
	@Path("manage/team/delete")
	public Response deleteTeam(@QueryParam("name") String name)
	{
		try
		{
			new TeamService().deleteTeam(name);
			return Response.ok(NSMUtils.toJsonResponse(null, 0, ""), MediaType.APPLICATION_JSON).build();
		}
		catch (Exception ex)
		{
			return Response.status(500).entity(NSMUtils.toJsonResponse(null, 500, ex.getMessage())).build();
		}
	}
	
	@GET
  @Path("manage/team/list")
  public Response getTeams()
	{
		Object out = new TeamService().getTeams();
		return Response.ok(NSMUtils.toJsonResponse(out, 0, ""), MediaType.APPLICATION_JSON).build();
	}
	
	@POST
	@Consumes(MediaType.APPLICATION_JSON)
	@Path("manage/channel/add")
	public Response addChannel(AddChannelReq req)
	{
		try
		{
			new ChannelService().addChannel(req);
			return Response.ok(NSMUtils.toJsonResponse(null, 0, ""), MediaType.APPLICATION_JSON).build();
		}
		catch (Exception ex)
		{
			return Response.status(500).entity(NSMUtils.toJsonResponse(null, 500, ex.getMessage())).build();
		}
	}
	
	@POST
	@Consumes(MediaType.APPLICATION_JSON)
	@Path("manage/channel/delete")
	public Response deleteChannel(DeleteChannelReq req)
	{
		try
		{
			new ChannelService().deleteChannel(req);
			return Response.ok(NSMUtils.toJsonResponse(null, 0, ""), MediaType.APPLICATION_JSON).build();
		}
		catch (Exception ex)
		{
			return Response.status(500).entity(NSMUtils.toJsonResponse(null, 500, ex.getMessage())).build();
		}
	}
  
	/**
	 * Unlike the other try blocks, this failure path reports the fixed text "Internal Error"
	 * instead of the exception message. Callers therefore get no detail about why the lookup for
	 * the given ip failed.
	 */
	@GET
  @Path("server-details")
  public Response getServerDetail(@QueryParam("ip") String ip)
	{
		try
		{
			ServerDetail out = new ServersService().getServerDetail(ip);
			return Response.ok(NSMUtils.toJsonResponse(out, 0, ""), MediaType.APPLICATION_JSON).build();
		}
		catch (Exception ex)
		{
			return Response.status(500).entity(NSMUtils.toJsonResponse(null, 500, "Internal Error")).build();
		}
	}
	
	/**
	 * The ip query parameter selects the server, and the list from getTestDetail is sent as the
	 * envelope's data. Failures carry ex.getMessage(), unlike the server-details route above.
	 */
	@GET
  @Path("test-details")
  public Response getTestDetail(@QueryParam("ip") String ip)
	{
		try
		{
			List<TestDetail> out = new ServersService().getTestDetail(ip);
			return Response.ok(NSMUtils.toJsonResponse(out, 0, ""), MediaType.APPLICATION_JSON).build();
		}
		catch (Exception ex)
		{
			return Response.status(500).entity(NSMUtils.toJsonResponse(null, 500, ex.getMessage())).build();
		}
	}
	
	/**
	 * The command request goes straight to CommonService.executeCommand with no try block. A
	 * failure escapes unwrapped to the runtime, and whatever result comes back is wrapped under
	 * code 0.
	 */
	@POST
	@Consumes(MediaType.APPLICATION_JSON)
	@Path("command")
	public Response executeCommand(CommandReq req)
	{
		Object out = new CommonService().executeCommand(req);
		return Response.ok(NSMUtils.toJsonResponse(out, 0, ""), MediaType.APPLICATION_JSON).build();
	}
	
	/**
	 * team and channel arrive as separate query parameters and are passed on in the same order.
	 * Either may be null when omitted, and this route hands it to the service unchecked.
	 */
	@GET
  @Path("allocation/controllers")
  public Response getControllerForAllocation(@QueryParam("team") String team, @QueryParam("channel") String channel)
	{
		Object out = new AllocationService().getControllers(team, channel);
		return Response.ok(NSMUtils.toJsonResponse(out, 0, ""), MediaType.APPLICATION_JSON).build();
	}
	
	@GET
  @Path("allocation/blades/free")
  public Response getFreeBlades()
	{
		Object out = new AllocationService().getFreeBlades();
		return Response.ok(NSMUtils.toJsonResponse(out, 0, ""), MediaType.APPLICATION_JSON).build();
	}
	
	@GET
  @Path("allocation/blades/allocated")
  public Response getAllocatedBlades(@QueryParam("team") String team, @QueryParam("channel") String channel)
	{
		Object out = new AllocationService().getAllocatedBlades(team, channel);
		return Response.ok(NSMUtils.toJsonResponse(out, 0, ""), MediaType.APPLICATION_JSON).build();
	}
	
	/**
	 * This route is listed under allocation but served by CommonService rather than
	 * AllocationService, and it takes no parameters.
	 */
	@GET
  @Path("allocation/builds")
  public Response getBuildsOnBuildHub()
	{
		Object out = new CommonService().getBuildsOnBuildHub();
		return Response.ok(NSMUtils.toJsonResponse(out, 0, ""), MediaType.APPLICATION_JSON).build();
	}
	
	@GET
  @Path("allocation/projects/list")
  public Response getAllocationProjects(@QueryParam("team") String team)
	{
		Object out = new AllocationService().getProjects(team);
		return Response.ok(NSMUtils.toJsonResponse(out, 0, ""), MediaType.APPLICATION_JSON).build();
	}
	
	@GET
  @Path("allocation/controllers/list")
  public Response getAllocationControllersList(@QueryParam("team") String team, @QueryParam("channel") String channel)
	{
		Object out = new AllocationService().getControllersList(team, channel);
		return Response.ok(NSMUtils.toJsonResponse(out, 0, ""), MediaType.APPLICATION_JSON).build();
	}
	
	/**
	 * The service takes server first and then team, channel and version, which differs from the
	 * order of the query parameters in the signature. For example,
	 * ?team=A&channel=B&server=S&version=V calls upgradeBuild("S", "A", "B", "V"), so reorder both
	 * sides together when changing either.
	 */
	@GET
	@Path("allocation/upgradeBuild")
	public Response upgradeBuild(@QueryParam("team") String team, @QueryParam("channel") String channel, @QueryParam("server") String server, @QueryParam("version") String version)
	{
		try
		{
			new AllocationService().upgradeBuild(server, team, channel, version);
			return Response.ok(NSMUtils.toJsonResponse(null, 0, ""), MediaType.APPLICATION_JSON).build();
		}
		catch (Exception ex)
		{
			return Response.status(500).entity(NSMUtils.toJsonResponse(null, 500, ex.getMessage())).build();
		}
	}

	/**
	 * bkp_ctrl is passed as the fourth argument after server, team and channel, using the same
	 * reordering as upgradeBuild.
	 */
	@GET
	@Path("allocation/backupController")
	public Response backupController(@QueryParam("team") String team, @QueryParam("channel") String channel, @QueryParam("server") String server, @QueryParam("bkp_ctrl") String bkp_ctrl)
	{
		try
		{
			new AllocationService().backupController(server, team, channel, bkp_ctrl);
			return Response.ok(NSMUtils.toJsonResponse(null, 0, ""), MediaType.APPLICATION_JSON).build();
		}
		catch (Exception ex)
		{
			return Response.status(500).entity(NSMUtils.toJsonResponse(null, 500, ex.getMessage())).build();
		}
	}

	/**
	 * project is passed as the fourth argument after server, team and channel, using the same
	 * reordering as the other allocation actions.
	 */
	@GET
	@Path("allocation/shareController")
	public Response shareController(@QueryParam("team") String team, @QueryParam("channel") String channel, @QueryParam("server") String server, @QueryParam("project") String project)
	{
		try
		{
			new AllocationService().shareController(server, team, channel, project);
			return Response.ok(NSMUtils.toJsonResponse(null, 0, ""), MediaType.APPLICATION_JSON).build();
		}
		catch (Exception ex)
		{
			return Response.status(500).entity(NSMUtils.toJsonResponse(null, 500, ex.getMessage())).build();
		}
	}

	/**
	 * assignType and bladeName become the fourth and fifth arguments, after server, team and
	 * channel. Like the other allocation actions, this changes state through a GET.
	 */
	@GET
	@Path("allocation/assignController")
	public Response assignController(@QueryParam("team") String team, @QueryParam("channel") String channel, @QueryParam("server") String server, @QueryParam("assignType") String assignType, @QueryParam("bladeName") String bladeName)
	{
		try
		{
			new AllocationService().assignController(server, team, channel, assignType, bladeName);
			return Response.ok(NSMUtils.toJsonResponse(null, 0, ""), MediaType.APPLICATION_JSON).build();
		}
		catch (Exception ex)
		{
			return Response.status(500).entity(NSMUtils.toJsonResponse(null, 500, ex.getMessage())).build();
		}
	}
	
	/**
	 * Each metadata route reads from MetadataService except the location route, which reuses
	 * LocationService. None of these routes catches exceptions.
	 */
	@GET
	@Path("metadata/db_attributes")
	public Response getDBAttributeMetadata()
	{
		Object out = new MetadataService().getCommonMetadata();
		return Response.ok(NSMUtils.toJsonResponse(out, 0, ""), MediaType.APPLICATION_JSON).build();
	}
	
	@GET
	@Path("metadata/vendors")
	public Response getVendorMetadata()
	{
		Object out = new MetadataService().getVendors();
		return Response.ok(NSMUtils.toJsonResponse(out, 0, ""), MediaType.APPLICATION_JSON).build();
	}
	
	@GET
	@Path("metadata/team")
	public Response getTeamMetadata()
	{
		Object out = new MetadataService().getTeams();
		return Response.ok(NSMUtils.toJsonResponse(out, 0, ""), MediaType.APPLICATION_JSON).build();
	}
	
	@GET
	@Path("metadata/team-channel")
	public Response getTeamChannelMapMetadata()
	{
		Object out = new MetadataService().getTeamChannelMap();
		return Response.ok(NSMUtils.toJsonResponse(out, 0, ""), MediaType.APPLICATION_JSON).build();
	}
	
	@GET
	@Path("metadata/location")
	public Response getLocationMetadata()
	{
		Object out = new LocationService().getLocations();
		return Response.ok(NSMUtils.toJsonResponse(out, 0, ""), MediaType.APPLICATION_JSON).build();
	}
	
	/**
	 * Unlike most read routes, the OpenDLP reads sit in try blocks, so their failures come back as
	 * a 500 envelope with the exception message instead of a container error.
	 */
	@GET
	@Path("opendlp/list")
	public Response getOpendlpScanList()
	{
		try
		{
			Object out = new OpenDLPService().getScanList();
			return Response.ok(NSMUtils.toJsonResponse(out, 0, ""), MediaType.APPLICATION_JSON).build();
		}
		catch (Exception ex)
		{
			return Response.status(500).entity(NSMUtils.toJsonResponse(null, 500, ex.getMessage())).build();
		}
	}
	
	/**
	 * scanname selects which scan's systems are listed. A missing parameter reaches
	 * getScannedSystem as null.
	 */
	@GET
	@Path("opendlp/systems")
	public Response getOpendlpScannedSystems(@QueryParam(value = "scanname") String scanname)
	{
		try
		{
			Object out = new OpenDLPService().getScannedSystem(scanname);
			return Response.ok(NSMUtils.toJsonResponse(out, 0, ""), MediaType.APPLICATION_JSON).build();
		}
		catch (Exception ex)
		{
			return Response.status(500).entity(NSMUtils.toJsonResponse(null, 500, ex.getMessage())).build();
		}
	}
	
	/**
	 * scanname and system together select one result and are passed in that order. Either one may
	 * be null when its query parameter is omitted.
	 */
	@GET
	@Path("opendlp/result")
	public Response getOpendlpScanResult(@QueryParam(value = "scanname") String scanname, @QueryParam(value = "system") String system)
	{
		try
		{
			Object out = new OpenDLPService().getScanResult(scanname, system);
			return Response.ok(NSMUtils.toJsonResponse(out, 0, ""), MediaType.APPLICATION_JSON).build();
		}
		catch (Exception ex)
		{
			return Response.status(500).entity(NSMUtils.toJsonResponse(null, 500, ex.getMessage())).build();
		}
	}
}
